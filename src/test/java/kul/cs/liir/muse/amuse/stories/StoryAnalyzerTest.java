/*
 * Feeds StoryAnalyzer a hand-written parsed text and checks how its sentences become story nodes,
 * objects and actions. The translator is given no mappings, so every frame that becomes an action
 * gets the fallback name. The names and set helpers compare objects by name, ignoring order.
 */
package kul.cs.liir.muse.amuse.stories;

import static kul.cs.liir.muse.amuse.tests.TestUtil.unmarshal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kul.cs.liir.muse.amuse.frontend.jaxb.StoryAction;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryObject;
import kul.cs.liir.muse.amuse.jaxb.Text;
import kul.cs.liir.muse.amuse.stories.frametranslation.FrameMapping;
import kul.cs.liir.muse.amuse.stories.frametranslation.FrameToActionTranslator;

import org.junit.Test;

public class StoryAnalyzerTest {

	/** No frame; a frame on a verb; a frame on an adjective (unsuitable); a negated frame. */
	static final String TEXT = "<text id='tale'>"
			+ "<sentence><originalText>Once upon a time. </originalText></sentence>"
			+ "<sentence><originalText>The dog chased the cat. </originalText>"
			+ "<token id='t1' form='dog' lemma='dog' pos='NN' deprel='SBJ'/>"
			+ "<token id='t2' form='chased' lemma='chase' pos='VBD' deprel='ROOT'/>"
			+ "<token id='t3' form='cat' lemma='cat' pos='NN' deprel='OBJ'/>"
			+ "<entityMention id='m1' entity='t1'/>"
			+ "<frame name='chase.01' root='t2'><role propBankRole='A0' headToken='t1' entityMention='m1'/>"
			+ "<role propBankRole='A1' headToken='t3'/></frame></sentence>"
			+ "<sentence><originalText>The night was dark. </originalText>"
			+ "<token id='t4' form='night' lemma='night' pos='NN' deprel='SBJ'/>"
			+ "<token id='t5' form='dark' lemma='dark' pos='JJ' deprel='PRD'/>"
			+ "<frame name='dark.01' root='t5'><role propBankRole='A1' headToken='t4'/></frame></sentence>"
			+ "<sentence><originalText>The cat did not eat. </originalText>"
			+ "<token id='t6' form='cat' lemma='cat' pos='NN' deprel='SBJ'/>"
			+ "<token id='t7' form='not' lemma='not' pos='RB' deprel='ADV'/>"
			+ "<token id='t8' form='eat' lemma='eat' pos='VB' deprel='ROOT'/>"
			+ "<entityMention id='m2' entity='t3'/>"
			+ "<frame name='eat.01' root='t8'><role propBankRole='A0' headToken='t6' entityMention='m2'/>"
			+ "<role propBankRole='AM-NEG' headToken='t7'/></frame></sentence></text>";

	@Test
	public void textBeforeTheFirstActionAndObjectsFromHeadTokensAndMentions() throws Exception {
		StorySpace space = new StorySpace();
		// The mapping list is empty, so no frame matches a target action.
		new StoryAnalyzer().analyzeStory(unmarshal(TEXT, Text.class), space,
				new FrameToActionTranslator(new ArrayList<FrameMapping>()));

		List<StoryNode> nodes = space.getStory().getNodes();
		// Four sentences give two nodes. Each node starts at a sentence with an action, and
		// sentences without one are joined onto a node: the leading sentence and the
		// adjective-frame sentence both end up in the first node.
		assertEquals(2, nodes.size());
		StoryNode first = nodes.get(0), second = nodes.get(1);
		assertEquals("Once upon a time. The dog chased the cat. The night was dark. ", first.getText());
		assertEquals("The cat did not eat. ", second.getText());
		assertEquals("tale", first.getOriginalStoryId());
		// Orders count from 0, so the second node of the story has order 1.
		assertEquals(1, second.getOriginalStoryOrder());
		// The nodes are chained in text order and together form the only linear story.
		assertEquals(Collections.singleton(second), first.getNextNodes());
		assertEquals(Collections.singletonList(nodes), space.getLinearStories());

		// "night" is not an object, since its only frame is on an adjective. "cat" reaches the
		// first node through head token t3 alone, with no entity mention.
		assertEquals(names(space.getStory().getObjects()), set("dog", "cat"));
		assertEquals(set("dog", "cat"), names(first.getMentionedObjects()));
		assertEquals(set("cat"), names(second.getMentionedObjects()));

		StoryAction chase = first.getActions().get(0);
		// With A0 present, the fallback makes "dog" the agent and gives no activating object, even
		// though A1 names the cat.
		assertEquals("unrecognizedAction", chase.getName());
		assertEquals("dog", chase.getAgent().getName());
		assertNull(chase.getActivatingObject());
		// The AM-NEG role marks the eat action as negated.
		assertTrue(second.getActions().get(0).isNegated());
	}

	/**
	 * Collects object names into a set, so duplicates and order do not matter.
	 */
	static Set<String> names(Iterable<StoryObject> objects) {
		Set<String> names = new HashSet<>();
		for (StoryObject object : objects) {
			names.add(object.getName());
		}
		return names;
	}

	static Set<String> set(String... names) {
		return new HashSet<>(java.util.Arrays.asList(names));
	}
}
