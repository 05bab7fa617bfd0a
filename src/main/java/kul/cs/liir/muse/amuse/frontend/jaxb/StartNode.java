/*
 * Pairs a story node with a free-text description, written as a nodeId attribute that refers to
 * the node's XML id, plus a description element.
 */
package kul.cs.liir.muse.amuse.frontend.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class StartNode {

	@XmlIDREF
	@XmlAttribute(name = "nodeId")
	private StoryNode node;

	@XmlElement
	private String description;

	/**
	 * The no-argument constructor lets JAXB create instances while unmarshalling.
	 */
	public StartNode() {}

	public StartNode(StoryNode node, String description) {
		this.node = node;
		this.description = description;
	}

	public StoryNode getNode() {
		return node;
	}

	public void setNode(StoryNode node) {
		this.node = node;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
