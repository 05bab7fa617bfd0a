package kul.cs.liir.muse.amuse.frontend.jaxb;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A named additional parameter of a story action.
 */
public abstract class StoryActionParameter {
	@XmlAttribute(name = "name")
	private String name;

	/**
	 * For the subclasses' no-argument constructors used by JAXB; leaves the name null.
	 */
	protected StoryActionParameter() {}

	protected StoryActionParameter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
