package kul.cs.liir.muse.amuse.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * A semantic frame (PropBank predicate) found in a sentence, rooted on its predicate token.
 */
public class Frame implements ISentenceElement {

	/** The frameset, for example chase.01. */
	@XmlAttribute(name = "name")
	private String name;

	/**
	 * Resolved by id to the predicate token.
	 */
	@XmlAttribute(name = "root")
	@XmlIDREF
	private Token root;

	@XmlElement(name = "role")
	private List<Role> roles;

	public String getName() {
		return name;
	}

	public Token getRoot() {
		return root;
	}

	/**
	 * Created on first use, so callers can iterate without a null check when the frame has no role
	 * elements.
	 */
	public List<Role> getRoles() {
		if (roles == null)
			roles = new ArrayList<Role>();
		return roles;
	}

	/**
	 * Returns the first role with the given PropBank name, ignoring case, or null when there is
	 * none or the name is null.
	 */
	public Role getRoleByPropBankRoleName(String propBankRoleName) {
		for (Role role : getRoles()) {
			// equalsIgnoreCase gives false for a null argument, so a null name matches nothing.
			// Each role needs a propBankRole, as it is the receiver here.
			if (role.getPropBankRole().equalsIgnoreCase(propBankRoleName))
				return role;
		}
		return null;
	}
}
