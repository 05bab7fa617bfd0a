package kul.cs.liir.muse.amuse.editor.build;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.plugin.Startup;
import kul.cs.liir.muse.amuse.stories.IStoryParser;
import kul.cs.liir.muse.amuse.stories.MuseHTTPStoryParser;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.texteditor.MarkerUtilities;

public class NlpParseBuilder extends IncrementalProjectBuilder {

	/** The ID of the builder, as it is referenced in the plugin.xml */
	public static final String BUILDER_ID = "kul.cs.liir.muse.amuse.plugin.nlpParseBuilder";
	
	/** The problem marker to report errors on stories */
	private static final String MARKER_TYPE = "kul.cs.liir.muse.amuse.plugin.nlpProblem";

	/**
	 * Visits the changed resources under the stories folder, analysing added or changed ones and
	 * removing the output for removed ones.
	 */
	class StoryDeltaVisitor implements IResourceDeltaVisitor {
		
		IProgressMonitor monitor;
		MessageConsoleStream consoleStream;
		
		public StoryDeltaVisitor(IProgressMonitor monitor, MessageConsoleStream consoleStream) {
			this.monitor = monitor;
			this.consoleStream = consoleStream;
		}
		
		/**
		 * Processes the delta by parsing the primary NLP stories
		 * in the resource.
		 */
		public boolean visit(IResourceDelta delta) throws CoreException {
			// First check whether this builder is interrupted
			if (NlpParseBuilder.this.isInterrupted()) {
				// Returning false stops descent into this resource's children once the builder is
				// interrupted.
				return false;
			}
			
			IResource resource = delta.getResource();
			// Other delta kinds fall through and only continue the walk.
			switch (delta.getKind()) {
			case IResourceDelta.ADDED:
				// The stories have been newly created or added to this file
				analyseStory(resource, new SubProgressMonitor(this.monitor, 1), consoleStream);
				break;
			case IResourceDelta.REMOVED:
				// Stories have been removed
				removeAnalysedStory(resource, new SubProgressMonitor(this.monitor, 1));
				break;
			case IResourceDelta.CHANGED:
				// The story has been changed
				analyseStory(resource, new SubProgressMonitor(this.monitor, 1), consoleStream);
				break;
			}
			
			//return true to continue visiting children; like for directories
			return true;
		}
	}
	
	/**
	 * A visitor to parse all stories within a resource.
	 */
	class StoryResourceVisitor implements IResourceVisitor {
		
		IProgressMonitor monitor;
		MessageConsoleStream consoleStream;
		
		public StoryResourceVisitor(IProgressMonitor monitor, MessageConsoleStream consoleStream) {
			this.monitor = monitor;
			this.consoleStream = consoleStream;
		}
		
		@Override
		/**
		 * Processes the resource by creating the analysed story.
		 */
		public boolean visit(IResource resource) throws CoreException {
			// First check whether this builder is interrupted
			if (NlpParseBuilder.this.isInterrupted()) {
				return false;
			}
			
			analyseStory(resource, new SubProgressMonitor(this.monitor, 1), consoleStream);
			// return true to continue visiting children
			return true;
		}
		
	}

	/**
	 * Builds the analysed data for the given project.
	 * This is comprised of a call to the NLP services to analyse the story's text.
	 */
	@Override
	protected IProject[] build(int kind, @SuppressWarnings("rawtypes") Map args, IProgressMonitor monitor)
			throws CoreException {
		// Wait until the Amuse plugin has started.
		Startup.waitForStartup();
		
		// Open an output console
		MessageConsole console = BuildHelper.findConsole(getProject());
		// The stream is closed by try-with-resources; an IOException from closing is rethrown as
		// CoreException without the cause.
		try (MessageConsoleStream consoleStream = console.newMessageStream()) {
			if (kind == FULL_BUILD) {
				// If we're doing a full build on this project, build all stories
				fullBuild(monitor, consoleStream);
			} else {
				// The delta is null on the first build of a project, so only the full build below
				// runs then.
				IResourceDelta delta = getDelta(getProject());
				if (delta != null) {
					// If this is not the first time this project has been
					// build, we should have a delta object that allows us
					// to build only the modified resources.
					incrementalBuild(delta, monitor, consoleStream);
				}
			
				// Always perform a full rebuild
				fullBuild(monitor, consoleStream);
			}
		} catch (IOException ex) {
			IStatus s = new Status(Status.ERROR, "kul.cs.liir.muse.amuse", "Error closing stream to the console");
			throw new CoreException(s);
		}
		
		// Null means this builder asks for no deltas of other projects.
		return null;
	}

	/**
	 * Cleans all project markers and removes the analysed data folder.
	 */
	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		// Delete markers set on the story project
		getProject().deleteMarkers(MARKER_TYPE, true, IResource.DEPTH_INFINITE);
		// Delete the analysed stories folder
		IFolder analysedData = ProjectManager.getAnalysedStoriesFolder(getProject());
		// Deletion fails if the folder does not exist, unlike the output-folder clean in the space
		// builder, which checks first.
		analysedData.delete(false, monitor);
	}

	/**
	 * Removes any analysed data for the given resource.
	 * This method assumes the input is a file and deletes the associated analysed data.
	 * @param resource The given resource
	 * @param monitor The progress monitor
	 * @throws CoreException 
	 */
	void removeAnalysedStory(IResource resource, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask("Removing analysed data", 1);
		try {
			// Folders in the delta are skipped here; their files arrive as their own delta
			// entries.
			if (!(resource instanceof IFile))
				return;
			
			IFile file = (IFile) resource;
			
			// Delete markers set on the file
			deleteMarkers(file);
			
			// Delete the corresponding analysed file
			IFolder analysisFolder = ProjectManager.getAnalysedStoriesFolder(resource.getProject());
			if (analysisFolder.exists()) {
				IFile analysisFile = ProjectManager.getAnalysedStoriesFile(file);
				if (analysisFile != null) {
					// Delete the file
					analysisFile.delete(false, new SubProgressMonitor(monitor, 1));
				}
			}
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Analyses a single resource.
	 * This method can be called by the incremental or full build.
	 * If the resource is a story file, it is parsed by the MUSE story
	 * parser and the result is written to the analysed stories file.
	 * @param resource The resource to analyse.
	 * @param monitor A progress monitor to report progress to the Eclipse user.
	 * @param consoleStream
	 * @throws CoreException 
	 */
	void analyseStory(IResource resource, IProgressMonitor monitor, MessageConsoleStream consoleStream) throws CoreException {
		// Returns before beginTask, so a cancelled sub-monitor is never started or marked done.
		if (isInterrupted() || monitor.isCanceled())
			return;

		if (resource instanceof IFile) {
			IFile file = (IFile) resource;
			monitor.beginTask("Analysing file " + file.getName(), 10);
			try {
				if (file.getContentDescription().getContentType().getId()
						.equals("kul.cs.liir.muse.amuse.storyContentType")) {
					consoleStream.println("[INFO] Analysing file " + file.getName());
					// Analyse the contents
					IFile analysisFile = ProjectManager.getAnalysedStoriesFile(file);
					// Refreshing first makes exists and the timestamp reflect files changed on
					// disk outside the workspace.
					analysisFile.refreshLocal(IResource.DEPTH_ZERO, null);
					// Only do the analysis if the analysis file is not already there,
					// or the story has been modified more recently than the analysis file
					if (!analysisFile.exists() || (analysisFile.getLocalTimeStamp() < file.getLocalTimeStamp())) {
						// Delete existing markers
						deleteMarkers(file);
						
						// Analyse the contents of the file
						IStoryParser parser = new MuseHTTPStoryParser();
						InputStream contents;
						try (InputStream story = file.getContents()) {
							contents = parser.parseStory(story, FilenameUtils.getBaseName(file.getName()));
						}
						// Nine of the ten units go to the parse, the last to writing the result.
						monitor.worked(9);
						
						// Write the result to the analysis file
						BuildHelper.outputToFile(analysisFile, contents, new SubProgressMonitor(monitor, 1));
					}
				}
			} catch (Exception e) {
				// Something failed during analysis
				// Place a marker on the file
				Map<String, Object> attributes = new HashMap<String, Object>();
				// Any failure, including a missing content description, becomes an error marker on
				// line 0 of the story, so the build goes on with the next file.
				attributes.put(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
				attributes.put(IMarker.MESSAGE, e.getMessage());
				attributes.put(IMarker.LINE_NUMBER, 0);
				MarkerUtilities.createMarker(file, attributes, MARKER_TYPE);
				consoleStream.println("[ERROR] " + file.getName() + ": " + e.getMessage());
				// An IOException is taken as a sign the parse service could not be reached, so the
				// console shows how to set the server address.
				if (e instanceof IOException) {
					consoleStream.println("- If the connection to MUSE server is not working, check out project wiki at https://wiki.example/project/Home for an up-to-date MUSE server address.");
					consoleStream.println("- Go to Window -> Preferences -> aMUSE Preferences to set the MUSE server address.");
				}
			} finally {
				monitor.done();
			}
		} else {
			monitor.done();
		}
	}

	/**
	 * Deletes markers for the given file.
	 * @param file The file to delete markers for.
	 */
	private void deleteMarkers(IFile file) {
		try {
			// Only this file's own markers are removed; a failure here is ignored so it never
			// blocks analysis.
			file.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
		} catch (CoreException ce) {
		}
	}
	
	/**
	 * Perform a full build over all story files in the project.
	 * @param monitor The Eclipse Progress Monitor
	 * @throws CoreException 
	 */
	protected void fullBuild(IProgressMonitor monitor, MessageConsoleStream consoleStream)
			throws CoreException {
		// The visit count is not known ahead, so progress is reported as unknown.
		monitor.beginTask("Full story build", IProgressMonitor.UNKNOWN);
		consoleStream.println();
		consoleStream.println();
		consoleStream.println("===== Starting Full NLP Build ====");
		try {
			IFolder storiesFolder = ProjectManager.getStoriesFolder(getProject());
			// A new project has no stories folder until its first story is made.
			if (storiesFolder.exists()) {
				storiesFolder.accept(new StoryResourceVisitor(monitor, consoleStream));
			}
			consoleStream.println("[INFO] Full build done");
		} finally {
			monitor.done();
		}
	}

	/**
	 * Perform an incremental build on the Amuse story.
	 * @param delta The resource delta to process.
	 * @param monitor The Eclipse Progress Monitor
	 * @throws CoreException 
	 */
	protected void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor,
			MessageConsoleStream consoleStream) throws CoreException {
		IPath storyPath = ProjectManager.getStoriesFolder(getProject()).getProjectRelativePath();
		// The delta is looked up at the stories folder; with no changes there, nothing is visited.
		IResourceDelta storyDelta = delta.findMember(storyPath);
		if (storyDelta == null)
			return;
		// The task size counts only the direct children, while the visitor takes one unit per
		// visited resource at any depth.
		monitor.beginTask("Incremental story build", storyDelta.getAffectedChildren().length);
		try {
			consoleStream.println();
			consoleStream.println();
			consoleStream.println("===== Starting Incremental NLP Build ====");
			storyDelta.accept(new StoryDeltaVisitor(monitor, consoleStream));
			consoleStream.println("[INFO] Incremental Build Done");
		} finally {
			monitor.done();
		}
	}

}
