package kul.cs.liir.muse.amuse.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * One sentence of an analysed text, with its elements in document order.
 */
public class Sentence {

	/**
	 * The sentence's text as the service returned it.
	 */
	@XmlElement(name = "originalText")
	private String originalText;

	/**
	 * The element name chooses the kind of element on unmarshal.
	 */
	@XmlElements({ @XmlElement(name = "token", type = Token.class),
			@XmlElement(name = "entityMention", type = EntityMention.class),
			@XmlElement(name = "frame", type = Frame.class) })
	private List<ISentenceElement> elements;

	public String getOriginalText() {
		return originalText;
	}

	/**
	 * Never null. The list keeps the XML order, so tokens, mentions and frames come interleaved.
	 */
	public List<ISentenceElement> getElements() {
		if (elements == null)
			elements = new ArrayList<ISentenceElement>();
		return elements;
	}
}
