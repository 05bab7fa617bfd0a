package kul.cs.liir.muse.amuse.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An analysed text: the root of the analysis of one story.
 */
@XmlRootElement(name = "text")
public class Text {

	/** The id the text was sent with, usually the story's file name. */
	@XmlAttribute(name = "id")
	private String id;

	/**
	 * One entry per sentence element, in document order.
	 */
	@XmlElement(name = "sentence")
	private List<Sentence> sentences;

	public String getId() {
		return id;
	}

	/**
	 * Never null: a text with no sentence elements gives an empty list that callers may add to.
	 */
	public List<Sentence> getSentences() {
		if (sentences == null)
			sentences = new ArrayList<Sentence>();
		return sentences;
	}
}
