package kul.cs.liir.muse.amuse.frontend.jaxb;

/**
 * Names the image file (in the img folder beside images.xml) that shows a story object.
 */
public class ImageDescription {
	/**
	 * Name of the story object the image shows.
	 */
	private String objectName;

	/**
	 * File name inside the img folder, not a full path.
	 */
	private String imageFile;

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}
}
