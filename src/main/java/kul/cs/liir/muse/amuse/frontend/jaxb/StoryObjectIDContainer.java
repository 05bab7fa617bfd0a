package kul.cs.liir.muse.amuse.frontend.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Used to refer to a story object by its id elsewhere in the xml file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class StoryObjectIDContainer {

	/**
	 * Resolved by JAXB to the StoryObject whose XmlID equals this attribute.
	 */
	@XmlAttribute(name = "objId", required = true)
	@XmlIDREF
	private StoryObject object;

	/**
	 * Needed by JAXB for unmarshalling.
	 */
	public StoryObjectIDContainer() {}

	/**
	 * Holds the object itself. Marshalling writes only its objId, so the object must also be
	 * written elsewhere in the same document under that id.
	 */
	public StoryObjectIDContainer(StoryObject object) {
		this.object = object;
	}

	public StoryObject getObject() {
		return object;
	}
}
