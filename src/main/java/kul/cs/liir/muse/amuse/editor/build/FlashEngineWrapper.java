/*
 * Copies the Flash engine files and an HTML page template from the plugin bundle into the
 * project's engine output folder, filling the template's placeholders on the way. Any target file
 * that already exists is skipped, so existing output is never overwritten. Any failure while
 * copying or processing a file is wrapped in a CoreException that names that file.
 */
package kul.cs.liir.muse.amuse.editor.build;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import kul.cs.liir.muse.amuse.editor.ProjectManager;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class FlashEngineWrapper {
	
	public static final String AMUSE_ENGINE_RESOURCE_FOLDER = "resources/amuse-engine";
	/**
	 * These files are copied byte for byte, unlike the templates below.
	 */
	public static String[] ENGINE_FILES = { "Amuse.swf", "playerProductInstall.swf", "swfobject.js" };
	
	public static String AMUSE_TEMPLATE_RESOURCE_FOLDER = "resources/amuse-templates";
	public static String[] TEMPLATE_FILES = { "index.html" };
	
	public void outputEngine(IProject project) throws CoreException {
		IFolder targetFolder = ProjectManager.getEngineOutputFolder(project);
		
		Bundle bundle = Platform.getBundle("kul.cs.liir.muse.amuse.plugin");
		
		for (String engineFileName : ENGINE_FILES) {
			IFile targetFile = targetFolder.getFile(engineFileName);
			// Skipping existing files means later edits to a copied file survive rebuilds.
			if (!targetFile.exists()) {
				URL fileURL = bundle.getEntry(AMUSE_ENGINE_RESOURCE_FOLDER + "/" + engineFileName);
				try {
					BuildHelper.outputToFile(targetFile, fileURL.openStream(), null);
				} catch (Exception ex) {
					IStatus s = new Status(Status.ERROR, "kul.cs.liir.muse.amuse", "Could not add engine file " + engineFileName, ex);
					throw new CoreException(s);
				}
			}
		}
		
		for (String templateFileName : TEMPLATE_FILES) {
			IFile targetFile = targetFolder.getFile(templateFileName);
			if (!targetFile.exists()) {
				URL fileURL = bundle.getEntry(AMUSE_TEMPLATE_RESOURCE_FOLDER + "/" + templateFileName);
				try (InputStream templateStream = fileURL.openStream()) {
					List<String> template = IOUtils.readLines(templateStream);
					StringBuilder processedTemplate = new StringBuilder();
					for (String line : template) {
						// For a project named "Demo", a line containing <?title?> gets "Demo", and
						// <?dataRoot?> always becomes "data/".
						String processedLine = line.replace("<?title?>", project.getName()).replace("<?dataRoot?>", "data/");
						// readLines drops the line terminators, so every line is rejoined with
						// CRLF whatever the source used.
						processedTemplate.append(processedLine).append("\r\n");
					}
					
					BuildHelper.outputToFile(targetFile, IOUtils.toInputStream(processedTemplate.toString()), null);
				} catch (Exception ex) {
					// Failures from reading, placeholder replacement and writing all end up here.
					IStatus s = new Status(Status.ERROR, "kul.cs.liir.muse.amuse", "Could not process template " + templateFileName, ex);
					throw new CoreException(s);
				}
			}
		}
	}
	

}
