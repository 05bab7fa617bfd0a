/*
 * Root of a story document, holding the story's objects, locations, nodes and start nodes. Each
 * collection is written as repeated child elements inside its own wrapper element. Callers fill
 * the story through the add methods or through the lazily created lists, which are returned live,
 * so adding to a returned list changes the story itself.
 */
package kul.cs.liir.muse.amuse.frontend.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Story {
	@XmlElementWrapper(name = "objects")
	@XmlElement(name = "object")
	private List<StoryObject> objects;

	@XmlElementWrapper(name = "locations")
	@XmlElement(name = "location")
	private List<StoryLocation> locations;

	@XmlElementWrapper(name = "nodes")
	@XmlElement(name = "node")
	private List<StoryNode> nodes;

	@XmlElementWrapper(name = "startNodes")
	@XmlElement(name = "startNode")
	protected List<StartNode> startNodes;

	/**
	 * Returns the (live) list of start nodes in the story.
	 */
	public List<StartNode> getStartNodes() {
		if (startNodes == null) {
			startNodes = new ArrayList<StartNode>();
		}
		return startNodes;
	}

	/**
	 * Goes through getStartNodes so that the list exists before the add.
	 */
	public void addStartNode(StartNode origStartNode) {
		getStartNodes().add(origStartNode);
	}

	/**
	 * Returns the (live) list of objects in the story.
	 */
	public List<StoryObject> getObjects() {
		if (objects == null) {
			objects = new ArrayList<StoryObject>();
		}
		return objects;
	}

	/**
	 * Unlike the other getters, this one creates no list, so it returns null until a location is
	 * added or unmarshalled.
	 */
	public List<StoryLocation> getLocations() {
		return this.locations;
	}

	public List<StoryNode> getNodes() {
		if (nodes == null) {
			nodes = new ArrayList<StoryNode>();
		}
		return nodes;
	}

	public void addObject(StoryObject obj) {
		if (objects == null) {
			objects = new ArrayList<StoryObject>();
		}
		objects.add(obj);
	}

	public void addLocation(StoryLocation obj) {
		if (locations == null) {
			locations = new ArrayList<StoryLocation>();
		}
		locations.add(obj);
	}

	public void addNode(StoryNode obj) {
		if (nodes == null) {
			nodes = new ArrayList<StoryNode>();
		}
		nodes.add(obj);
	}
}
