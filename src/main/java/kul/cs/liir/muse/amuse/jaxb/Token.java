package kul.cs.liir.muse.amuse.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/**
 * A word of a sentence with its CoNLL annotations.
 */
public class Token implements ISentenceElement {

	/** Frames, roles and entity mentions refer to the token through this id. */
	@XmlAttribute(name = "id", required = true)
	@XmlID
	private String id;

	/**
	 * The word as it appears in the sentence.
	 */
	@XmlAttribute(name = "form")
	private String conllForm;

	/**
	 * Lemma attribute. The lemma of the token that entity mentions refer to names the entity.
	 */
	@XmlAttribute(name = "lemma")
	private String conllPlemma;

	/** Penn Treebank tag, see {@link PartOfSpeech}. */
	@XmlAttribute(name = "pos")
	private String partOfSpeech;

	/** Null when the service gives a relation that is not known here. */
	@XmlAttribute(name = "deprel")
	private DependencyRelation depRelation;

	public String getConllForm() {
		return conllForm;
	}

	public String getConllPlemma() {
		return conllPlemma;
	}

	public String getPartOfSpeech() {
		return partOfSpeech;
	}

	/**
	 * Callers must handle null; see the field.
	 */
	public DependencyRelation getDepRelation() {
		return depRelation;
	}
}
