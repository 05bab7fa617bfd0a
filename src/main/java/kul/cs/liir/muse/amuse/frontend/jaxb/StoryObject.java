package kul.cs.liir.muse.amuse.frontend.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/**
 * An object of the story, referred to elsewhere in the file by its id.
 */
public class StoryObject {
	/**
	 * The XmlID that parameters and id containers refer to. It must be unique among the document's
	 * ids for those references to resolve.
	 */
	@XmlAttribute(name = "objId", required = true)
	@XmlID
	private String objId;

	@XmlAttribute(name = "name")
	private String name;

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
