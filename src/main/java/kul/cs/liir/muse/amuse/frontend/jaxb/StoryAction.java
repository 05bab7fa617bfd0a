/*
 * Holds one action that a story node offers: its name, a negation flag, and the agent and
 * activating objects. Those two objects are written as references to story objects by id. The
 * action also carries extra typed parameters.
 */
package kul.cs.liir.muse.amuse.frontend.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * An action described in the story.
 */
public class StoryAction {
	@XmlAttribute(name = "name")
	private String name;

	/**
	 * This field is a primitive, so an action read without a negated attribute gets false.
	 */
	@XmlAttribute(name = "negated")
	private boolean negated;

	@XmlAttribute(name = "agentObjId")
	@XmlIDREF
	private StoryObject agent;

	@XmlAttribute(name = "activatingObjId")
	@XmlIDREF
	private StoryObject activatingObject;

	/**
	 * Each parameter's element name is chosen from its runtime class: an ObjectParameter becomes
	 * objectParameter and a StringParameter becomes stringParameter, all inside
	 * additionalParameters.
	 */
	@XmlElementWrapper(name = "additionalParameters")
	@XmlElements({ @XmlElement(name = "objectParameter", type = ObjectParameter.class),
			@XmlElement(name = "stringParameter", type = StringParameter.class) })
	private List<StoryActionParameter> parameters;

	public StoryAction() {}

	public StoryAction(String name, StoryObject agent, StoryObject activatingObj) {
		this.name = name;
		this.agent = agent;
		this.activatingObject = activatingObj;
		// Starts with an empty list, so getParameters returns a list for actions built this way.
		this.parameters = new ArrayList<StoryActionParameter>();
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to either list show in
	 * both.
	 */
	public StoryAction(String name, StoryObject agent, StoryObject activatingObj, List<StoryActionParameter> parameters) {
		this.name = name;
		this.agent = agent;
		this.activatingObject = activatingObj;
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public StoryObject getAgent() {
		return agent;
	}

	public void setAgent(StoryObject agent) {
		this.agent = agent;
	}

	public StoryObject getActivatingObject() {
		return activatingObject;
	}

	public void setActivatingObject(StoryObject object) {
		this.activatingObject = object;
	}

	public List<StoryActionParameter> getParameters() {
		return parameters;
	}

	public boolean isNegated() {
		return negated;
	}

	public void setNegated(boolean negated) {
		this.negated = negated;
	}
}
