/*
 * Checks how FrameToActionTranslator turns parsed frames into story actions. A frame in a
 * mapping's frameset becomes the mapping's target action, with the agent, activating object and
 * parameters taken from the named roles. A frame that does not map becomes an "unrecognizedAction"
 * fallback, or null when it offers too little. Only the chase.01 mapping is used, and each test
 * sets whether its A2 argument is required.
 */
package kul.cs.liir.muse.amuse.stories.frametranslation;

import static kul.cs.liir.muse.amuse.tests.TestUtil.unmarshal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import kul.cs.liir.muse.amuse.frontend.jaxb.ObjectParameter;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryAction;
import kul.cs.liir.muse.amuse.frontend.jaxb.StringParameter;
import kul.cs.liir.muse.amuse.jaxb.Frame;
import kul.cs.liir.muse.amuse.jaxb.Sentence;
import kul.cs.liir.muse.amuse.jaxb.Text;
import kul.cs.liir.muse.amuse.stories.StorySpace;

import org.junit.Before;
import org.junit.Test;

public class FrameToActionTranslatorTest {

	/**
	 * translator() replaces the REQ placeholder with "true" or "false".
	 */
	static final String MAPPING = "<frameMapping><framesets><frameset>chase.01</frameset></framesets>"
			+ "<targetAction>chase</targetAction><agent>A0</agent><activatingObject>A1</activatingObject>"
			+ "<argumentMappings><argumentMapping frameArgument='A2' actionArgument='place' required='REQ'/>"
			+ "</argumentMappings></frameMapping>";

	/** Frames: chase with A0, A1, A2; chase without A2, negated; give with A1, A2, A4 and no A0. */
	static final String FRAMES = "<text id='t'><sentence>"
			+ "<token id='dog' form='dog' lemma='dog' pos='NN'/><token id='cat' form='cat' lemma='cat' pos='NN'/>"
			+ "<token id='park' form='park' lemma='park' pos='NN'/><token id='v' form='chased' lemma='chase' pos='VBD'/>"
			+ "<entityMention id='mdog' entity='dog'/><entityMention id='mcat' entity='cat'/>"
			+ "<entityMention id='mpark' entity='park'/>"
			+ "<frame name='chase.01' root='v'><role propBankRole='A0' entityMention='mdog'/>"
			+ "<role propBankRole='A1' entityMention='mcat'/><role propBankRole='A2' entityMention='mpark'/></frame>"
			+ "<frame name='chase.01' root='v'><role propBankRole='A0' entityMention='mdog'/>"
			+ "<role propBankRole='A1' entityMention='mcat'/><role propBankRole='AM-NEG'/></frame>"
			+ "<frame name='give.01' root='v'><role propBankRole='A0'/><role propBankRole='A4' entityMention='mpark'/>"
			+ "<role propBankRole='A2' entityMention='mdog'/><role propBankRole='A1' entityMention='mcat'/></frame>"
			+ "<frame name='see.01' root='v'><role propBankRole='A0'/><role propBankRole='AM-LOC' entityMention='mcat'/></frame>"
			+ "</sentence></text>";

	private List<Frame> frames;
	private StorySpace space;

	@Before
	public void setUp() throws Exception {
		Sentence sentence = unmarshal(FRAMES, Text.class).getSentences().get(0);
		// The sentence holds 4 tokens and 3 entity mentions first, so elements 7 to 10 are the
		// four frames. toArray into a Frame array fails if any other element type lands in that
		// range.
		frames = Arrays.asList(sentence.getElements().subList(7, 11).toArray(new Frame[0]));
		space = new StorySpace();
	}

	private FrameToActionTranslator translator(boolean required) throws Exception {
		FrameMapping mapping = unmarshal(MAPPING.replace("REQ", Boolean.toString(required)), FrameMapping.class);
		return new FrameToActionTranslator(Arrays.asList(mapping));
	}

	@Test
	public void mappedFrameBecomesTheTargetActionWithItsArguments() throws Exception {
		// Frame 0 has all three roles: A0 dog becomes the agent, A1 cat the activating object, and
		// A2 park the "place" parameter.
		StoryAction action = translator(true).getActionForFrame(frames.get(0), space);
		assertEquals("chase", action.getName());
		assertEquals("dog", action.getAgent().getName());
		assertEquals("cat", action.getActivatingObject().getName());
		ObjectParameter place = (ObjectParameter) action.getParameters().get(0);
		assertEquals("place", place.getName());
		assertEquals("park", place.getObject().getName());
		assertFalse(action.isNegated());
	}

	@Test
	public void missingRequiredArgumentFallsBackAndNegationIsKept() throws Exception {
		// Frame 1 has no A2, which the mapping requires, so it falls back. The verb parameter
		// holds the root token's form "chased", and AM-NEG still sets the negation.
		StoryAction action = translator(true).getActionForFrame(frames.get(1), space);
		assertEquals("unrecognizedAction", action.getName());
		StringParameter verb = (StringParameter) action.getParameters().get(0);
		assertEquals("verb", verb.getName());
		assertEquals("chased", verb.getValue());
		assertTrue(action.isNegated());

		// The same frame maps normally once A2 is optional, and then it has no parameters.
		StoryAction optional = translator(false).getActionForFrame(frames.get(1), space);
		assertEquals("chase", optional.getName());
		assertTrue(optional.getParameters().isEmpty());
	}

	@Test
	public void fallbackTakesA1AsAgentAndTheLowestOtherArgument() throws Exception {
		// give.01 has no mapping, and its A0 has no mention, so A1 cat becomes the agent. Of the
		// remaining A4 park and A2 dog, the lower-numbered A2 wins, even though A4 comes first in
		// the XML.
		StoryAction action = translator(true).getActionForFrame(frames.get(2), space);
		assertEquals("unrecognizedAction", action.getName());
		assertEquals("cat", action.getAgent().getName());
		assertEquals("dog", action.getActivatingObject().getName());
		// see.01 has only A0 without a mention and an AM-LOC role, so no action is made.
		assertNull(translator(true).getActionForFrame(frames.get(3), space));
	}
}
