package kul.cs.liir.muse.amuse.frontend.jaxb;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * An action parameter whose value is plain text.
 */
public class StringParameter extends StoryActionParameter {
	/**
	 * Plain text kept as given; the builder test expects the verb form "eats" here.
	 */
	@XmlAttribute(name = "value")
	private String value;

	/**
	 * JAXB needs a no-argument constructor to unmarshal.
	 */
	public StringParameter() {}

	public StringParameter(String name, String value) {
		super(name);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
