package kul.cs.liir.muse.amuse.stories;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sends a story to a parser and returns the analysis as a stream the caller must read and close.
 */
public interface IStoryParser {
	
	/**
	 * Parse a given story.
	 * 
	 * @param story Stream where the story can be read
	 * @param textId ID to give for this text, usually the file name
	 * @return JAXB representation of the text
	 */
	public InputStream parseStory(InputStream story, String textId) throws IOException;

}
