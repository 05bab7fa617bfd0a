package kul.cs.liir.muse.amuse.frontend.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * An action parameter whose value is a story object, written as its id.
 */
public class ObjectParameter extends StoryActionParameter {
	/**
	 * Written as the referenced object's objId. On unmarshal JAXB resolves it back to the
	 * StoryObject with that XmlID in the same document.
	 */
	@XmlAttribute(name = "objId")
	@XmlIDREF
	private StoryObject object;

	/**
	 * JAXB needs a no-argument constructor to unmarshal.
	 */
	public ObjectParameter() {}

	public ObjectParameter(String name, StoryObject object) {
		super(name);
		this.object = object;
	}

	public StoryObject getObject() {
		return object;
	}
}
