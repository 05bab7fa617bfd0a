/*
 * Defines the folder and file layout of an aMUSE project and derives workspace handles from it.
 * Stories go under stories, analysis output under analysis/MUSE and analysis/imageGetter,
 * generated data under target/data, and mappings under mappings. The class also picks unused names
 * for new projects and stories, creates projects that carry the aMUSE nature, and reads boolean
 * persistent properties. The folder getters only build handles, so callers must check exists
 * before reading from them.
 */
package kul.cs.liir.muse.amuse.editor;

import kul.cs.liir.muse.amuse.plugin.Activator;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;

public class ProjectManager {

	public static String STORY_EXTENSION = ".story";
	public static String ANALYSED_EXTENSION = ".story.xml";
	
	/**
	 * Probes NewProject, then NewProject1, NewProject2 and so on; if NewProject and NewProject1
	 * both exist, the result is NewProject2.
	 */
	public static String getNewProjectName() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject newProj = root.getProject("NewProject");
		int i = 0;
		while (newProj.exists()) {
			i++;
			newProj = root.getProject("NewProject" + i);
		}
		return newProj.getName();
	}

	/**
	 * Returns a base name without the extension: with UntitledStory.story present, it returns
	 * UntitledStory_1. A missing stories folder holds no files, so the first candidate is
	 * returned.
	 */
	public static String getNewStoryName(IProject project) {
		
		IFolder targetFolder = getStoriesFolder(project);
		
		int i = 0;
		String baseFilename = "UntitledStory";
		IResource newFile = targetFolder.getFile(baseFilename + STORY_EXTENSION);
		while (newFile.exists()) {
			i++;
			baseFilename = "UntitledStory" + "_" + i;
			newFile = targetFolder.getFile(baseFilename + STORY_EXTENSION);
		}
		return baseFilename;
	}

	/**
	 * setNatureIds replaces the whole nature list, so the project ends up with this single nature
	 * and any earlier natures are dropped.
	 */
	public static void addAmuseNature(IProject project, IProgressMonitor progressMonitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		String[] natures = new String[] { "kul.cs.liir.muse.amuse.plugin.amuseNature" };
		description.setNatureIds(natures);
		project.setDescription(description, progressMonitor);
	}

	public static void createProject(String name) throws ExecutionException {
		IProgressMonitor progressMonitor = new NullProgressMonitor();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject newProject = root.getProject(name);

		if (newProject.exists()) {
			throw new ExecutionException("Project " + name + " already exists");
		}

		// The order matters: a project's description can only be read and changed while the
		// project is open, so create and open come before adding the nature.
		try {
			newProject.create(progressMonitor);
			newProject.open(progressMonitor);
			addAmuseNature(newProject, progressMonitor);
		} catch (CoreException ex) {
			throw new ExecutionException("Error creating project", ex);
		}
	}
	
	public static IFolder getStoriesFolder(IProject project) {
		return project.getFolder("stories");
	}
	
	public static IFolder getAnalysisFolder(IProject project) {
		return project.getFolder("analysis");
	}

	public static IFolder getAnalysedStoriesFolder(IProject project) {
		return getAnalysisFolder(project).getFolder("MUSE");
	}

	public static IFolder getImageGetterOutputFolder(IProject project) {
		return getAnalysisFolder(project).getFolder("imageGetter");
	}

	public static IFolder getOutputFolder(IProject project) {
		return project.getFolder("target").getFolder("data");
	}

	public static IFolder getEngineOutputFolder(IProject project) {
		return project.getFolder("target");
	}

	public static IFolder getImageFinalOutputFolder(IProject project) {
		return getOutputFolder(project).getFolder("img");
	}

	public static IFolder getMappingFolder(IProject project) {
		return project.getFolder("mappings");
	}
	
	public static IFile getMainXMLOutputFile(IProject project) {
		return getOutputFolder(project).getFile("storyOutput.storySpace");
	}
	
	/**
	 * Maps stories/Tale.story to analysis/MUSE/Tale.story.xml, because getBaseName drops only the
	 * final extension. Any name not ending in .story gives null.
	 */
	public static IFile getAnalysedStoriesFile(IFile storyFile) {
		IProject project = storyFile.getProject();
		if (project == null) {
			return null;
		}
		if (!storyFile.getName().endsWith(STORY_EXTENSION)) {
			return null;
		}
		return getAnalysedStoriesFolder(project).getFile(FilenameUtils.getBaseName(storyFile.getName()) + ANALYSED_EXTENSION);
	}
	
	public static IFile getTmpStoryFile(IFile storyFile) {
		IProject project = storyFile.getProject();
		if (project == null) {
			return null;
		}
		if (!storyFile.getName().endsWith(STORY_EXTENSION)) {
			return null;
		}
		// For example, Tale.story becomes analysis/MUSE/Tale.story.tmp.txt, beside the analysed
		// output.
		return getAnalysedStoriesFolder(project).getFile(FilenameUtils.getBaseName(storyFile.getName()) + STORY_EXTENSION + ".tmp.txt");
	}
	
	/**
	 * An unset property gives defaultValue, and any stored text other than "true" (in any letter
	 * case) parses as false. A CoreException, such as one raised for a closed project, is logged
	 * and gives false.
	 */
	public static boolean getProjectBooleanProperty(IProject project, QualifiedName propertyName, boolean defaultValue) {
    	try {
    		String propertyValue = project.getPersistentProperty(propertyName);
    		if (propertyValue == null) {
    			return defaultValue;
    		}
    		return Boolean.parseBoolean(propertyValue);
		} catch (CoreException e) {
			IStatus s = new Status(IStatus.ERROR, "kul.cs.liir.muse.amuse", "Could not load project property");
			Activator.getDefault().getLog().log(s);
			return false;
		}
    }
}
