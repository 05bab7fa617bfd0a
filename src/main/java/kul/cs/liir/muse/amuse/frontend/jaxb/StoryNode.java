/*
 * One scene of a story graph. It holds an id that other elements refer to, the scene text, where
 * the scene came from before stories were merged, the actions it offers, the objects it mentions,
 * and links to following and preceding nodes. Forward links are written as nextNode elements
 * carrying only the target's nodeId. Backward links are never written and exist only in memory.
 * The getters return empty values instead of null but create no storage, except for the original
 * story id.
 */
package kul.cs.liir.muse.amuse.frontend.jaxb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A single node (scene description) in the story.
 */
public class StoryNode {
	/**
	 * This id is required and is used as the XML ID, so every nodeId reference elsewhere in the
	 * document must match one of these values.
	 */
	@XmlAttribute(name = "nodeId", required = true)
	@XmlID
	private String id;

	@XmlElement(name = "text")
	private String text;

	@XmlElement
	private String originalStoryId;

	@XmlElement
	private int originalStoryOrder;

	@XmlElementWrapper(name = "possibleActions")
	@XmlElement(name = "action")
	private List<StoryAction> possibleActions;

	@XmlElementWrapper(name = "mentionedObjects")
	@XmlElement(name = "mentionedObject")
	@XmlJavaTypeAdapter(value = StoryObjectIDToObjectAdapter.class, type = StoryObject.class)
	private Set<StoryObject> mentionedObjects;

	@XmlElementWrapper(name = "nextNodes")
	@XmlElement(name = "nextNode", type = StoryNodeIDContainer.class)
	@XmlJavaTypeAdapter(value = StoryNodeIDToObjectAdapter.class, type = StoryNode.class)
	private Set<StoryNode> nextNodes;

	/**
	 * The field is transient, so after unmarshalling it stays null even when other nodes list this
	 * one as next; only addPreviousNode fills it.
	 */
	@XmlTransient
	private Set<StoryNode> previousNodes;

	public StoryNode() {}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		if (text == null) return "";
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<StoryAction> getActions() {
		// The shared immutable empty list returned here rejects additions; use addPossibleAction
		// to store actions.
		if (possibleActions == null) return Collections.emptyList();
		return possibleActions;
	}

	public Set<StoryNode> getNextNodes() {
		if (nextNodes == null) return Collections.emptySet();
		return nextNodes;
	}

	public Set<StoryNode> getPreviousNodes() {
		if (previousNodes == null) return Collections.emptySet();
		return previousNodes;
	}

	/**
	 * Returns the set of mentioned objects.
	 */
	public Set<StoryObject> getMentionedObjects() {
		if (mentionedObjects == null) return Collections.emptySet();
		return mentionedObjects;
	}

	/**
	 * Gets the id of the story that this node was in before combining multiple
	 * stories into one structure.
	 */
	public String getOriginalStoryId() {
		// Stores the empty string, so a node read without this element will afterwards be written
		// with an empty originalStoryId element.
		if (originalStoryId == null) originalStoryId = "";
		return originalStoryId;
	}

	/**
	 * Sets the id of the story that this node was in before combining multiple
	 * stories into one structure.
	 */
	public void setOriginalStoryId(String originalStoryId) {
		this.originalStoryId = originalStoryId;
	}

	public int getOriginalStoryOrder() {
		return originalStoryOrder;
	}

	public void setOriginalStoryOrder(int originalStoryOrder) {
		this.originalStoryOrder = originalStoryOrder;
	}

	public void addPossibleAction(StoryAction action) {
		if (possibleActions == null) possibleActions = new ArrayList<StoryAction>();
		possibleActions.add(action);
	}

	public void addNextNode(StoryNode next) {
		if (next == null) throw new IllegalArgumentException("node must not be null");
		if (nextNodes == null) nextNodes = new HashSet<StoryNode>();
		nextNodes.add(next);

		// Keeps both directions in step: A.addNextNode(B) puts B in A's next set and A in B's
		// previous set, and repeating the call for the same instances leaves both sets unchanged.
		next.addPreviousNode(this);
	}

	public void addPreviousNode(StoryNode previous) {
		if (previous == null) throw new IllegalArgumentException("node must not be null");
		if (previousNodes == null) previousNodes = new HashSet<StoryNode>();
		previousNodes.add(previous);
	}

	/**
	 * Adds an object to the list of mentioned objects.
	 *
	 * @param obj Object to add.
	 */
	public void addMentionedObject(StoryObject obj) {
		if (mentionedObjects == null) mentionedObjects = new HashSet<StoryObject>();
		mentionedObjects.add(obj);
	}
}
