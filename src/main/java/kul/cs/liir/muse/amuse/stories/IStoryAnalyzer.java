package kul.cs.liir.muse.amuse.stories;

import kul.cs.liir.muse.amuse.jaxb.Text;
import kul.cs.liir.muse.amuse.stories.frametranslation.FrameToActionTranslator;

/**
 * Turns a linguistically analyzed text into story nodes and adds them, as one linear story, to the
 * given story space.
 */
public interface IStoryAnalyzer {
	
	/**
	 * Fetch all possible actions for each story element that was identified as an action.
	 * 
	 * @param text Text, linguistically analyzed	
	 * @param storySpace StorySpace to add the resulting story too
	 * @param actionTranslator Frame->action translator to use
	 */
	public void analyzeStory(Text text, StorySpace storySpace, FrameToActionTranslator actionTranslator);

}
