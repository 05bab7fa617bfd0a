/*
 * Maps an object name to a PNG file in the project's image getter output folder, and fills that
 * file from the spritely image service. downloadAndGetImage builds its request URL through
 * MUSEHelper and writes the response body to the very file that getImageFileForObject names. A
 * later lookup by the same name therefore finds the downloaded image without another request.
 */
package kul.cs.liir.muse.amuse.stories;

import java.io.IOException;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.editor.build.BuildHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ImageGetter {

	public IFile getImageFileForObject(IProject project, String objectName) {
		// The name is lower-cased before ".png" is added, so "Ball" and "ball" share one file; for
		// example "Red Ball" gives "red ball.png".
		return ProjectManager.getImageGetterOutputFolder(project).getFile(objectName.toLowerCase() + ".png");		
	}

	public IFile downloadAndGetImage(IProject project, String objectName) throws IOException, CoreException {
		HttpGet getRequest = new HttpGet(MUSEHelper.getSpritelyServiceURL(objectName));
		// set 5 minute timeout
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		// 300000 ms is five minutes to connect; the socket read timeout set next is 500000 ms,
		// about 8.3 minutes.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 300000);
		HttpConnectionParams.setSoTimeout(httpParameters, 500000);			
		// The client is shut down on every path, which closes its connection too.
		try {
			HttpResponse response = client.execute(getRequest);
			// A 204 answer returns null and writes no file, so callers must allow a null result;
			// only a 200 answer reaches the download below.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
				// NO CONTENT - means spritely failed
				return null;
			}
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) 
				throw new IOException("Server error: " + response.getStatusLine().getStatusCode() + " - " + response.getStatusLine().getReasonPhrase());
			HttpEntity responseEntity = response.getEntity();
			IFile imageFile = getImageFileForObject(project, objectName);
			// The body goes to the file that getImageFileForObject names for this object, which is
			// also what this method returns.
			BuildHelper.outputToFile(imageFile, responseEntity.getContent(), null);
			return imageFile;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
}
