/*
 * Removes derived aMUSE output from a project. Two methods each delete one generated folder if it
 * is present, and the third runs a clean build. Failures are logged to the plugin log instead of
 * thrown, so a caller carries on with its next step, such as rebuilding.
 */
package kul.cs.liir.muse.amuse.editor.build;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.plugin.Activator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BuildActions {

	/**
	 * Id of the menu group to which the project action provider appends its entries.
	 */
	public static final String AMUSE_ACTIONS_GROUP = "group.amuse";
	
	public static void cleanAnalyzedStories(IProject project, IProgressMonitor monitor) {
		IFolder storyFolder = ProjectManager.getAnalysedStoriesFolder(project);
		if (storyFolder.exists()) {
			try {
				// A forced delete removes the folder even when it is out of sync with the file
				// system.
				storyFolder.delete(true, monitor);
			} catch (CoreException e) {
				IStatus s = new Status(IStatus.ERROR, "kul.cs.liir.muse.amuse", "Error deleting analysed stories folder");
				Activator.getDefault().getLog().log(s);
			}
		}
	}

	public static void cleanImages(IProject project, IProgressMonitor monitor) {
		IFolder imageFolder = ProjectManager.getImageGetterOutputFolder(project);
		if (imageFolder.exists()) {
			try {
				imageFolder.delete(true, monitor);
			} catch (CoreException e) {
				IStatus s = new Status(IStatus.ERROR, "kul.cs.liir.muse.amuse", "Error deleting images folder");
				Activator.getDefault().getLog().log(s);
			}
		}
	}

	public static void cleanAll(IProject project, IProgressMonitor monitor) {
		try {
			// CLEAN_BUILD asks each builder of the project to discard its output; nothing is
			// rebuilt here.
			project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
		} catch (CoreException e) {
			IStatus s = new Status(IStatus.ERROR, "kul.cs.liir.muse.amuse", "Error cleaning project " + project.getName());
			Activator.getDefault().getLog().log(s);
		}
	}
	
}
