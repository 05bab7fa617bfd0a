package kul.cs.liir.muse.amuse.stories;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kul.cs.liir.muse.amuse.frontend.jaxb.StoryAction;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryObject;
import kul.cs.liir.muse.amuse.jaxb.DependencyRelation;
import kul.cs.liir.muse.amuse.jaxb.EntityMention;
import kul.cs.liir.muse.amuse.jaxb.Frame;
import kul.cs.liir.muse.amuse.jaxb.ISentenceElement;
import kul.cs.liir.muse.amuse.jaxb.PartOfSpeech;
import kul.cs.liir.muse.amuse.jaxb.Role;
import kul.cs.liir.muse.amuse.jaxb.Sentence;
import kul.cs.liir.muse.amuse.jaxb.Text;
import kul.cs.liir.muse.amuse.jaxb.Token;
import kul.cs.liir.muse.amuse.stories.frametranslation.FrameToActionTranslator;

public class StoryAnalyzer implements IStoryAnalyzer {
	
	/**
	 * Checks whether this frame is suitable as a possible story element.
	 * This is the case when the frame has a root, and when the root is 
	 * either a verb, or has the dependency relation "root".
	 * 
	 * TODO this might be too stringent
	 */
	protected boolean frameSuitable(Frame fr) {
		// Frames without a root cannot be placed in the story.
		if (fr.getRoot() == null)
			return false;
		if (fr.getRoot().getDepRelation() == DependencyRelation.ROOT) 
			return true;
		if (PartOfSpeech.isVerb(fr.getRoot().getPartOfSpeech()))
			return true;
		return false;
	}

	
	@Override
	public void analyzeStory(Text nlpProcessedText, StorySpace storySpace, FrameToActionTranslator actionTranslator) {
		
		List<StoryNode> analyzedStory = new ArrayList<>();
		StringBuilder textToPrepend = new StringBuilder();
		Set<StoryObject> objectsMentioned = new HashSet<>();
		
		boolean beforeFirstNode = true;
		
		// Sentences before the first usable action are collected and prepended to the first node.
		for (int sentenceIndex = 0; sentenceIndex < nlpProcessedText.getSentences().size(); sentenceIndex++) {
			Sentence s = nlpProcessedText.getSentences().get(sentenceIndex);
			List<StoryAction> possibleActions = new ArrayList<>();
			for (ISentenceElement element : s.getElements()) {
				if (element instanceof Frame) {
					Frame fr = (Frame)element;
					// Role check runs first; a frame must both mention something and be rooted in
					// a verb or the root relation.
					if (frameHasUsableRoles(fr) && frameSuitable(fr)) {
						StoryAction translatedAction = actionTranslator.getActionForFrame(fr, storySpace);
						if (translatedAction != null) {
							possibleActions.add(translatedAction);
							// determine the objects mentioned in the roles
							for (Role role : fr.getRoles()) {
								EntityMention mention = role.getEntityMention();
								StoryObject mentionedObject = null;
								if (mention == null) {
									Token headToken = role.getHeadToken();
									if (headToken == null)
										continue;
									if (PartOfSpeech.isNoun(headToken.getPartOfSpeech())) {
										// A noun head token is looked up by lemma, so objects
										// missed by entity recognition can still be found.
										mentionedObject = storySpace.getObjectByLemma(headToken.getConllPlemma());
									}
								} else mentionedObject = storySpace.getObjectByLemma(mention.getEntity().getConllPlemma());
								// if mentionedObject != null, we have found a suitable mentioned object for this sentence
								if (mentionedObject != null)
									objectsMentioned.add(mentionedObject);
							}
						}
					}
				}
			}
			
			StoryNode newNode = null;
			
			if (!possibleActions.isEmpty()) {
				// create new story node, add links and possible actions
				newNode = new StoryNode();
				newNode.setId(storySpace.getNextNodeId());
				for (StoryAction action : possibleActions)
					newNode.addPossibleAction(action);				
				newNode.setOriginalStoryId(nlpProcessedText.getId());
				// The order is the node's position in this text's linear story, starting at 0.
				newNode.setOriginalStoryOrder(analyzedStory.size());
				if (beforeFirstNode) {
					// after this, we should spawn new nodes for beforeFirstNode is set to false
					newNode.setText(textToPrepend.toString());
					// story objects mentioned at beginning of sentence should be added from the beginning
					for (StoryObject obj : objectsMentioned)
						newNode.addMentionedObject(obj);					
					// Once set to false, all later sentences attach to nodes, never to the prepend
					// buffer.
					beforeFirstNode = false;
				} else {
					// link the previous node to this one, add as child
					analyzedStory.get(analyzedStory.size()-1).addNextNode(newNode);
				}
				// if beforeFirstNode was already false before, we are still processing nodes
				// this means we should add objects mentioned to a new node (one that is added now)
				if (!beforeFirstNode) {
					for (StoryObject mentionedObject : objectsMentioned)
						newNode.addMentionedObject(mentionedObject);
					objectsMentioned.clear();
				}
			}
			
			// either we have just created a new node, or (if we are not before the first node)
			// we need to add data to the last node created (or the first if beforeFirstNode is still true)
			StoryNode nodeToAddData = null;
			if (newNode != null) {
				analyzedStory.add(newNode);
				storySpace.getStory().addNode(newNode);
				nodeToAddData = newNode;
			} else if (!beforeFirstNode) {
				// we are still processing nodes, but did not need to create a new node for this sentence
				nodeToAddData = analyzedStory.get(analyzedStory.size()-1);
			}
			// StoryNode will have been initialized above in the newNode != null case (which will also hold for when beforeFirstNode == true)
			String sentenceText = s.getOriginalText();
			if (!beforeFirstNode) {
				// The sentence text is appended to the node, so the first node holds the prepended
				// text plus its own sentence.
				nodeToAddData.setText(nodeToAddData.getText() + sentenceText);
				for (StoryObject mentionedObject : objectsMentioned)
					nodeToAddData.addMentionedObject(mentionedObject);
				objectsMentioned.clear();
			} else {
				textToPrepend.append(sentenceText);
			}
			
		}

		// add linear story
		storySpace.addLinearStory(analyzedStory);		
		
	}

	/**
	 * True as soon as any role has an entity mention or a noun head token.
	 */
	private boolean frameHasUsableRoles(Frame fr) {
		for (Role r : fr.getRoles()) {
			// either we have a role referencing an entity, or a role with a noun head token
			// (reason to accept the latter is that sometimes we can find new objects
			// as long as they are found in our object database, even when they were not found
			// by the NER)
			if (r.getEntityMention() != null)
				return true;
			if (r.getHeadToken() != null && PartOfSpeech.isNoun(r.getHeadToken().getPartOfSpeech()))
				return true;
		}
		return false;
	}
	
}
