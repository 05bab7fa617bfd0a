package kul.cs.liir.muse.amuse.editor.build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.frontend.jaxb.Story;
import kul.cs.liir.muse.amuse.jaxb.Text;
import kul.cs.liir.muse.amuse.plugin.Activator;
import kul.cs.liir.muse.amuse.plugin.PropertiesConstants;
import kul.cs.liir.muse.amuse.plugin.Startup;
import kul.cs.liir.muse.amuse.stories.IStoryAnalyzer;
import kul.cs.liir.muse.amuse.stories.ImageProcessor;
import kul.cs.liir.muse.amuse.stories.MentionedObjectsOverlapMergeCheck;
import kul.cs.liir.muse.amuse.stories.StoryAnalyzer;
import kul.cs.liir.muse.amuse.stories.StoryClusterer;
import kul.cs.liir.muse.amuse.stories.StoryFinalizer;
import kul.cs.liir.muse.amuse.stories.StorySpace;
import kul.cs.liir.muse.amuse.stories.StorySpaceStatsComputer;
import kul.cs.liir.muse.amuse.stories.frametranslation.FrameToActionTranslator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Builds a story space from all analysed story
 * files in this story project.
 */
public class StorySpaceBuilder extends IncrementalProjectBuilder {
	
	/**
	 * Feeds each analysed story file into the shared story space during a full build.
	 */
	private class StorySpaceResourceVisitor implements IResourceVisitor {
		
		private IProgressMonitor monitor;
		private MessageConsoleStream consoleStream;
		private StorySpace storySpace;
		private FrameToActionTranslator actionTranslator;
		
		public StorySpaceResourceVisitor(IProgressMonitor monitor, MessageConsoleStream consoleStream,
				StorySpace storySpace, FrameToActionTranslator actionTranslator) {
			this.monitor = monitor;
			this.consoleStream = consoleStream;
			this.storySpace = storySpace;
			this.actionTranslator = actionTranslator;
		}
		
		@Override
		/**
		 * Processes the resource by performing the necessary processing.
		 * Adds the processed stories to the StorySpace story space.
		 */
		public boolean visit(IResource resource) throws CoreException {
			// Interrupt the build?
			if (isInterrupted()) {
				// Stops the walk below this resource once the build is interrupted.
				return false;
			}
			
			processStory(resource, storySpace, actionTranslator, new SubProgressMonitor(this.monitor, 1), consoleStream);
			// return true to continue visiting children
			return true;
		}
	}

	/** The ID of the builder, as it is referenced in the plugin.xml */
	public static final String BUILDER_ID = "kul.cs.liir.muse.amuse.plugin.storySpaceBuilder";
	
	/** The problem marker to report errors on stories */
	private static final String MARKER_TYPE = "kul.cs.liir.muse.amuse.plugin.storyProblem";
	
	/** Component that analyses the NLP data in stories */
	private IStoryAnalyzer analyzer;
	/** Component that finalizes the story space afterwards */
	private StoryFinalizer finalizer;
	/** Component that performs clustering after the story space is built */
	private StoryClusterer clusterer;
	/** An image processor, to retrieve images for the concepts */
	private ImageProcessor imageProcessor;
	/** Computes statistics about the story space */
	private StorySpaceStatsComputer statsComputer;
	/** The wrapper for copying the Flash engine */
	private FlashEngineWrapper engineWrapper;
	
	/**
	 * Creates a new Story Space builder.
	 */
	public StorySpaceBuilder() {
		super();
		// Initialize the components of this builder
		analyzer = new StoryAnalyzer();
		// Stories are merged when the overlap check with argument 2 allows it; clustering runs
		// only if the project enables merging.
		clusterer = new StoryClusterer(new MentionedObjectsOverlapMergeCheck(2));
		finalizer = new StoryFinalizer();
		imageProcessor = new ImageProcessor();
		statsComputer = new StorySpaceStatsComputer();
		engineWrapper = new FlashEngineWrapper();
	}

	/**
	 * Runs the Story Space Builder.
	 * Always performs a full build.
	 */
	@Override
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
		// Wait until the Amuse plugin has started.
		Startup.waitForStartup();

		// Every build kind rebuilds the whole story space from scratch, because clustering and
		// finalizing need all stories together.
		fullBuild(monitor);
		return null;
	}

	/**
	 * Cleans the story project.
	 * This builder only cleans the story space itself,
	 * without modifying the primary story files in any way.
	 */
	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		// Delete markers set on the story project
		getProject().deleteMarkers(MARKER_TYPE, true, IResource.DEPTH_INFINITE);
		
		// Delete the output folder
		IFolder outputFolder = ProjectManager.getOutputFolder(getProject());
		if (outputFolder.exists()) {
			outputFolder.delete(true, monitor);
		}
	}

	/**
	 * Perform a full build over all story files in the project.
	 * @param monitor The Eclipse Progress Monitor
	 * @throws CoreException 
	 */
	protected void fullBuild(IProgressMonitor monitor)
			throws CoreException {
		// Create a storyspace
		StorySpace storySpace = new StorySpace();
		// Create a console
		MessageConsole console = BuildHelper.findConsole(getProject()); 
		// Brings the console to the front so the build output is visible.
		console.activate();
		
		try {
			try (MessageConsoleStream consoleStream = console.newMessageStream()) {
				// Twelve units: one for mappings, three for stories, three for clustering,
				// finalizing and output, five for images.
				monitor.beginTask("Full story build", 12);
				// Print some output
				consoleStream.println();
				consoleStream.println();
				consoleStream.println("===== Starting StorySpace Build ====");
				// For all analysed stories, process them
				IFolder analysedStoriesFolder = ProjectManager.getAnalysedStoriesFolder(getProject());
				// With no analysed stories there is nothing to build; the finally still marks the
				// monitor done.
				if (!analysedStoriesFolder.exists())
					return;
				
				// Create a FrameToActionTranslator to retrieve mapping for all frames
				FrameToActionTranslator actionTranslator = FrameToActionTranslator.fromFolder(ProjectManager.getMappingFolder(getProject()));
				monitor.worked(1);
				analysedStoriesFolder.accept(
						new StorySpaceResourceVisitor(new SubProgressMonitor(monitor, 3),
								consoleStream, storySpace, actionTranslator));
				
				// Run clustering on the story space
				boolean mergeStories = ProjectManager.getProjectBooleanProperty(getProject(), PropertiesConstants.PROJECT_MERGE_STORIES, PropertiesConstants.DEFAULT_MERGE_STORIES);
				if (mergeStories) {
					clusterer.clusterStorySpace(storySpace);
				}
				monitor.worked(1);
				// Run the final processing step on the storyspace
				finalizer.finalizeStory(storySpace, mergeStories);
				monitor.worked(1);
				// Output the resulting story space
				outputStorySpace(getProject(), storySpace);
				monitor.worked(1);
				// Process all images of the story space
				imageProcessor.processImages(getProject(), storySpace, consoleStream, this, new SubProgressMonitor(monitor, 5));
				
				// Print statistics about the story space
				Map<String, Number> stats = statsComputer.getStats(storySpace);
				consoleStream.println("=========== Story space stats ==============");
				for (String statName : stats.keySet()) {
					consoleStream.println(statName + ":\t" + stats.get(statName));
				}
				
				// Generate the engine
				engineWrapper.outputEngine(getProject());
			} catch (IOException ex) {
				IStatus s = new Status(Status.ERROR, "kul.cs.liir.muse.amuse", "Error closing stream to the console");
				throw new CoreException(s);
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Process an analysed story, labeled by the given resource.
	 * Delegates the actual processing to the StoryAnalyzer object
	 * associated with this StorySpace builder.
	 * @param resource The resource containing the analysed data.
	 * @param storySpace The storyspace to edit.
	 * @param actionTranslator The object to retrieve action mapping from.
	 * @param monitor The progress monitor.
	 * @param consoleStream The output stream to print output in.
	 * @throws CoreException 
	 */
	protected void processStory(IResource resource, StorySpace storySpace,
			FrameToActionTranslator actionTranslator, IProgressMonitor monitor,
			MessageConsoleStream consoleStream) throws CoreException {

		if (isInterrupted())
			return;

		if (resource instanceof IFile) {
			IFile file = (IFile) resource;
			// Ten units are declared but none are reported; done closes the task.
			monitor.beginTask("Processing analysed story file " + file.getName(), 10);
			consoleStream.println("[INFO] Processing analysed story file " + file.getName());
			try {
				// Check if this is an analysed story
				if (file.getName().endsWith(ProjectManager.ANALYSED_EXTENSION)) {
					// Open the given resource
					Text text = BuildHelper.getTextRepresentationFromFile(file, false);
					
					// Relay processing to the analyzer
					analyzer.analyzeStory(text, storySpace, actionTranslator);
				}
			} catch (Exception e) {
				// Unlike the NLP builder, a failing story ends the whole space build rather than
				// placing a marker.
				throw new CoreException(new Status(IStatus.ERROR, "kul.cs.liir.muse.amuse", e.getMessage(), e));
			} finally {
				monitor.done();
			}
		} else {
			monitor.done();
		}
	}
	
	/**
	 * Output the given storyspace to a JAXB model file in the associated output directory.
	 * @param project The current project.
	 * @param storySpace The storyspace to output
	 * @throws CoreException 
	 */
	protected void outputStorySpace(IProject project, StorySpace storySpace) throws CoreException {
		IFile outputFile = ProjectManager.getMainXMLOutputFile(project);
		try {
			JAXBContext context = JAXBContext.newInstance(Story.class);
			Marshaller marshaller = context.createMarshaller();
			// Output formatted XML
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			
			// Marshalling to memory first means a JAXB error leaves the existing output file
			// unchanged.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			marshaller.marshal(storySpace.getStory(), os);
			InputStream contents = new ByteArrayInputStream(os.toByteArray());
			BuildHelper.outputToFile(outputFile, contents, null);
		} catch (JAXBException ex) {
			IStatus s = new Status(Status.ERROR, "kul.cs.liir.muse.amuse", ex.getMessage(), ex);
			Activator.getDefault().getLog().log(s);
			throw new CoreException(s);
		}
		
	}

}
