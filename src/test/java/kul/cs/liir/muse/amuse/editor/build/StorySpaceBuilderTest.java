/*
 * Builds a project with one frame mapping and two stories, then reads the story space from the
 * main XML output back into the frontend JAXB model. The first test checks nodes, actions,
 * parameters, start nodes, downloaded images, console statistics and the generated player page.
 * The second checks that merging puts both stories under one start node. tearDown switches image
 * download back off and deletes all projects.
 */
package kul.cs.liir.muse.amuse.editor.build;

import static kul.cs.liir.muse.amuse.tests.TestUtil.console;
import static kul.cs.liir.muse.amuse.tests.TestUtil.createProject;
import static kul.cs.liir.muse.amuse.tests.TestUtil.read;
import static kul.cs.liir.muse.amuse.tests.TestUtil.setPreference;
import static kul.cs.liir.muse.amuse.tests.TestUtil.story;
import static kul.cs.liir.muse.amuse.tests.TestUtil.waitForBuild;
import static kul.cs.liir.muse.amuse.tests.TestUtil.waitUntil;
import static kul.cs.liir.muse.amuse.tests.TestUtil.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.frontend.jaxb.ObjectParameter;
import kul.cs.liir.muse.amuse.frontend.jaxb.StartNode;
import kul.cs.liir.muse.amuse.frontend.jaxb.Story;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryAction;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;
import kul.cs.liir.muse.amuse.frontend.jaxb.StringParameter;
import kul.cs.liir.muse.amuse.plugin.PreferenceConstants;
import kul.cs.liir.muse.amuse.plugin.PropertiesConstants;
import kul.cs.liir.muse.amuse.tests.TestUtil;

import org.eclipse.core.resources.IProject;
import org.junit.After;
import org.junit.Test;

public class StorySpaceBuilderTest {

	/**
	 * Maps frameset chase.01 to action chase, with role A0 as agent, A1 as activating object and
	 * A2 as the action argument named place; for story "one" this yields agent dog, object cat and
	 * place garden.
	 */
	static final String MAPPING = "<frameMapping><framesets><frameset>chase.01</frameset></framesets>"
			+ "<targetAction>chase</targetAction><agent>A0</agent><activatingObject>A1</activatingObject>"
			+ "<argumentMappings><argumentMapping frameArgument='A2' actionArgument='place'/>"
			+ "</argumentMappings></frameMapping>";

	@After
	public void tearDown() throws Exception {
		setPreference(PreferenceConstants.DOWNLOAD_IMAGES, "false");
		TestUtil.deleteAllProjects();
	}

	private IProject build(String name, boolean merge) throws Exception {
		IProject project = createProject(name);
		// The merge setting is stored before the mapping and stories are written, so builds
		// started by those writes already see it.
		project.setPersistentProperty(PropertiesConstants.PROJECT_MERGE_STORIES, Boolean.toString(merge));
		write(ProjectManager.getMappingFolder(project).getFile("chase.xml"), MAPPING);
		story(project, "one", "Once upon a time. The dog chases the cat to the garden. The cat never eats the fish.");
		story(project, "two", "The girl finds the dog in the garden. She gives the cat a fish.");
		waitForBuild();
		return project;
	}

	private Story storySpace(IProject project) throws Exception {
		return BuildHelper.getStoryFromFile(ProjectManager.getMainXMLOutputFile(project));
	}

	@Test
	public void analysedStoriesBecomeTheStorySpaceWithImagesStatisticsAndPlayer() throws Exception {
		setPreference(PreferenceConstants.DOWNLOAD_IMAGES, "true");
		IProject project = build("Space", false);
		Story story = storySpace(project);

		// Nodes are keyed by story id and order joined together, for example "one" and 0 give
		// "one0", so each can be looked up by where it came from.
		Map<String, StoryNode> nodes = new HashMap<>();
		for (StoryNode node : story.getNodes()) {
			nodes.put(node.getOriginalStoryId() + node.getOriginalStoryOrder(), node);
		}
		// Two stories give four nodes; the first node of "one" holds both its opening sentence and
		// the chase sentence, as its text shows.
		assertEquals(4, nodes.size());
		StoryNode chased = nodes.get("one0");
		assertTrue(chased.getText().startsWith("Once upon a time. The dog chases the cat"));
		StoryAction chase = chased.getActions().get(0);
		assertEquals("chase", chase.getName());
		assertEquals("dog", chase.getAgent().getName());
		assertEquals("cat", chase.getActivatingObject().getName());
		assertEquals("garden", ((ObjectParameter) chase.getParameters().get(0)).getObject().getName());
		// The dog, the cat and the garden are the three objects this node mentions.
		assertEquals(3, chased.getMentionedObjects().size());
		assertEquals(nodes.get("one1"), chased.getNextNodes().iterator().next());
		StoryAction eat = nodes.get("one1").getActions().get(0);
		// "never" makes the eat action negated; its first parameter is a plain string holding the
		// verb form "eats".
		assertTrue(eat.isNegated());
		assertEquals("eats", ((StringParameter) eat.getParameters().get(0)).getValue());
		// Without merging each story gets its own start node, and each one points at its story's
		// first node.
		assertEquals(2, story.getStartNodes().size());
		for (StartNode start : story.getStartNodes()) {
			assertEquals(0, start.getNode().getOriginalStoryOrder());
		}

		// Image download was switched on before the build, so an image for the dog must be in the
		// final image folder and listed in images.xml.
		assertTrue(ProjectManager.getImageFinalOutputFolder(project).getFile("dog.png").exists());
		assertTrue(read(ProjectManager.getOutputFolder(project).getFile("images.xml")).contains("dog.png"));
		// The statistics are polled for, since they may reach the console after the build has
		// finished.
		waitUntil("statistics on the console", () -> console(project).contains("totalNodes:\t4"));
		// The player page takes the project name as its title, and the Flash player file is placed
		// beside it.
		assertTrue(read(ProjectManager.getEngineOutputFolder(project).getFile("index.html")).contains("<title>Space</title>"));
		assertTrue(ProjectManager.getEngineOutputFolder(project).getFile("Amuse.swf").exists());
	}

	@Test
	public void mergedStoriesHangUnderOneStartNode() throws Exception {
		Story story = storySpace(build("Merged", true));
		assertEquals(1, story.getStartNodes().size());
		StoryNode start = story.getStartNodes().get(0).getNode();
		// With merging, a single start node with a generic opening text leads into both stories.
		assertEquals("Once upon a time...", start.getText());
		assertEquals(2, start.getNextNodes().size());
	}
}
