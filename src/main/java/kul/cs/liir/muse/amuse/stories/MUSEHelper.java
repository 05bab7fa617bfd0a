/*
 * Builds the web service URLs from the base address kept in the plugin preferences. The base is
 * made to end in a slash before each service path is appended.
 */
package kul.cs.liir.muse.amuse.stories;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kul.cs.liir.muse.amuse.plugin.Activator;
import kul.cs.liir.muse.amuse.plugin.PreferenceConstants;

public class MUSEHelper {

	public static String getMUSEBase() {
		String url = Activator.getDefault().getPreferenceStore().getString(PreferenceConstants.WEBSERVICE_URL);
		if (url.endsWith("/"))
			return url;
		else return url+"/";
	}
	
	public static String getAmuseXmlServiceURL() {
		return getMUSEBase() + "service/srl/amuse-xml/";
	}
	
	public static String getSpritelyServiceURL(String objectName) {
		// The object name is URL encoded as one path segment (a space becomes %20).
		return getMUSEBase() + "service/spritely/image/" + URLEncoder.encode(objectName, StandardCharsets.UTF_8).replace("+", "%20");
	}
	
}
