/*
 * Sends a story's text to the MUSE amuse-xml web service and returns the service's answer as a
 * stream. The whole input is read into one string and posted as the UTF-8 form fields "text" and
 * "textId". Any status other than 200 becomes an IOException that names the service URL, the
 * status code and the reason phrase.
 */
package kul.cs.liir.muse.amuse.stories;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MuseHTTPStoryParser implements IStoryParser {

	private static class MuseFilteredInputStream extends FilterInputStream {

		public MuseFilteredInputStream(InputStream in) {
			super(in);
		}
		
		// return space when no other fallback (chars explicitly)
		private static byte DEFAULT_BYTE = (byte)' ';
		
		private byte filterByte(byte b) {
			if (b > 128)
				return DEFAULT_BYTE;
			char c = (char)b;
			if (Character.isLetterOrDigit(c) || c == '.' || c == ',' || c == '"')
				return b;
			else return DEFAULT_BYTE;
		}
		
		private void filterByteArray(byte[] arr) {
			for (int i = 0; i < arr.length; i++)
				arr[i] = filterByte(arr[i]);
		}
		
		@Override
		public int read() throws IOException {
			return filterByte((byte)super.read());
		}
		
		@Override
		public int read(byte[] b) throws IOException {
			int ret = super.read(b);
			filterByteArray(b);
			return ret;
		}
		
		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int ret = super.read(b, off, len);
			filterByteArray(b);
			return ret;
		}
		
	}
	
	@Override
	public InputStream parseStory(InputStream story, String textId) throws IOException {
		// The service URL is read from the preferences on each call, so a changed address applies
		// from the next parse onward.
		HttpPost postData = new HttpPost(MUSEHelper.getAmuseXmlServiceURL());		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The caller's stream is read to its end here; closing it stays with the caller.
		String storyText = IOUtils.toString(story);
		nvps.add(new BasicNameValuePair("text", storyText));
		nvps.add(new BasicNameValuePair("textId", textId));
		postData.setEntity(new UrlEncodedFormEntity(nvps, Consts.UTF_8));
		// set 5 minute timeout
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 300000);
		HttpConnectionParams.setSoTimeout(httpParameters, 300000);			
		try {
			// An IOException thrown by execute propagates to the caller, still after the client is
			// shut down in the finally block.
			HttpResponse response = client.execute(postData);
			// The URL in the message is read from the preferences again, so it shows the address
			// in effect when the failure happened.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) 
				throw new IOException("Unexpected response from address " + MUSEHelper.getAmuseXmlServiceURL() + ": " + response.getStatusLine().getStatusCode() + " - " + response.getStatusLine().getReasonPhrase());		
			HttpEntity responseEntity = response.getEntity();
			// The answer is read whole, so that the client can be shut down (closing its connection)
			// before the caller reads the returned stream.
			return new ByteArrayInputStream(EntityUtils.toByteArray(responseEntity));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

}
