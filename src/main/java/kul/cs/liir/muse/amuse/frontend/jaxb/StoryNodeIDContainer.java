package kul.cs.liir.muse.amuse.frontend.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Used to add an id to a story node so that it can be referenced elsewhere in the xml file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class StoryNodeIDContainer {
	
	/**
	 * Resolved by JAXB to the StoryNode whose XmlID equals this attribute.
	 */
	@XmlAttribute(name = "nodeId", required = true)
	@XmlIDREF
	private StoryNode node;
	
	/**
	 * Needed by JAXB for unmarshalling.
	 */
	public StoryNodeIDContainer() {}

	public StoryNodeIDContainer(StoryNode node) {
		this.node = node;
	}
	
	public StoryNode getNode() {
		return node;
	}

	public void setNode(StoryNode node) {
		this.node = node;
	}
}
