package kul.cs.liir.muse.amuse.plugin;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	/**
	 * Preference store keys; renaming one loses values already saved under the old key.
	 */
	public static final String WEBSERVICE_URL = "webserviceUrl";

	public static final String DOWNLOAD_IMAGES = "downloadImages";
}
