package kul.cs.liir.muse.amuse.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * An argument of a frame, such as A0, A1 or AM-NEG.
 */
public class Role {

	/**
	 * Frame.getRoleByPropBankRoleName compares this ignoring case, so "a0" finds A0.
	 */
	@XmlAttribute(name = "propBankRole", required = true)
	private String propBankRole;

	/**
	 * The token heading the argument, resolved by id like Frame.root.
	 */
	@XmlAttribute(name = "headToken")
	@XmlIDREF
	private Token headToken;

	/** Null when the argument mentions no entity. */
	@XmlAttribute(name = "entityMention")
	@XmlIDREF
	private EntityMention entityMention;

	public String getPropBankRole() {
		return propBankRole;
	}

	public Token getHeadToken() {
		return headToken;
	}

	public EntityMention getEntityMention() {
		return entityMention;
	}
}
