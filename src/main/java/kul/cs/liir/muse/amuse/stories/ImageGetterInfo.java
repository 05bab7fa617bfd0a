package kul.cs.liir.muse.amuse.stories;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class is used to store whether we ever attempted to fetch images for an object
 * (on second attempts, we want to avoid trying again)
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ImageGetterInfo {

	/**
	 * Stored as an XML attribute; defaults to false when absent.
	 */
	@XmlAttribute
	private boolean triedResolving = false;
	
	public boolean isTriedResolving() {
		return triedResolving;
	}
	
	public void setTriedResolving(boolean triedResolving) {
		this.triedResolving = triedResolving;
	}
	
}
