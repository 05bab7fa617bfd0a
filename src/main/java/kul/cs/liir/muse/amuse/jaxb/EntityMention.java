package kul.cs.liir.muse.amuse.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * A mention of an entity in a sentence. All mentions of one entity refer to the same token, whose
 * lemma names the entity.
 */
public class EntityMention implements ISentenceElement {

	/**
	 * Roles point to this mention through their entityMention attribute.
	 */
	@XmlAttribute(name = "id", required = true)
	@XmlID
	private String id;

	/**
	 * Resolved to the Token whose id matches this attribute.
	 */
	@XmlAttribute(name = "entity")
	@XmlIDREF
	private Token entity;

	public Token getEntity() {
		return entity;
	}
}
