/*
 * Root XML element that wraps a list of image descriptions, so that a whole list can be marshalled
 * or unmarshalled as one document.
 */
package kul.cs.liir.muse.amuse.frontend.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ImageDescriptionList {

	private List<ImageDescription> descriptions;

	/**
	 * Returns the list of image descriptions.
	 */
	public List<ImageDescription> getDescriptions() {
		if (descriptions == null)
			descriptions = new ArrayList<ImageDescription>();
		return descriptions;
	}
}
