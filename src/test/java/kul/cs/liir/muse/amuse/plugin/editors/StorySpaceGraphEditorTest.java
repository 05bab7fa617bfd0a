/*
 * Checks that the graph editor, opened on a project's main XML output, shows one node for each
 * story node text and one connection for each next-node link. It also checks that nodes are placed
 * by original story and order, and that the graph is rebuilt once a new story has been built. The
 * tests run outside the UI thread, so every widget call goes through ui(). tearDown closes the
 * editor and deletes the projects after each test.
 */
package kul.cs.liir.muse.amuse.plugin.editors;

import static kul.cs.liir.muse.amuse.tests.TestUtil.page;
import static kul.cs.liir.muse.amuse.tests.TestUtil.ui;
import static kul.cs.liir.muse.amuse.tests.TestUtil.waitForBuild;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.editor.build.BuildHelper;
import kul.cs.liir.muse.amuse.frontend.jaxb.Story;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;
import kul.cs.liir.muse.amuse.plugin.PropertiesConstants;
import kul.cs.liir.muse.amuse.tests.TestUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.zest.core.viewers.GraphViewer;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;
import org.junit.After;
import org.junit.Test;

public class StorySpaceGraphEditorTest {

	@After
	public void tearDown() throws Exception {
		TestUtil.deleteAllProjects();
	}

	/**
	 * The editor's zoomable viewer is cast to GraphViewer to reach its Zest Graph. The reload
	 * check calls this again to get the current widget rather than the one first captured.
	 */
	private static Graph graph(StorySpaceGraphEditor editor) {
		return ((GraphViewer) editor.getZoomableViewer()).getGraphControl();
	}

	@Test
	public void showsTheNodesByStoryAndOrderTheirLinksAndReloads() throws Exception {
		IProject project = TestUtil.createProject("Graph");
		// The merge property is set before any story is written, so the builds started by those
		// writes already see it.
		project.setPersistentProperty(PropertiesConstants.PROJECT_MERGE_STORIES, "true");
		TestUtil.story(project, "one", "The dog chased the cat. The cat ran.");
		TestUtil.story(project, "two", "The girl found the dog.");
		// The main XML output only exists after the build, so it is read only once the build jobs
		// are done.
		waitForBuild();
		IFile file = ProjectManager.getMainXMLOutputFile(project);
		Story story = BuildHelper.getStoryFromFile(file);
		IWorkbenchPage page = page();
		StorySpaceGraphEditor editor = (StorySpaceGraphEditor) ui(() -> IDE.openEditor(page, file));

		Graph graph = graph(editor);
		// The expected texts and link count come from the story the build wrote, so the checks
		// hold however the builder splits or merges sentences into nodes.
		Set<String> texts = new HashSet<>();
		int links = 0;
		for (StoryNode node : story.getNodes()) {
			texts.add(node.getText());
			links += node.getNextNodes().size();
		}
		assertEquals(texts, ui(() -> graph.getNodes().stream().map(n -> ((GraphNode) n).getText())
				.collect(java.util.stream.Collectors.toSet())));
		assertEquals(links, (int) ui(() -> graph.getConnections().size()));
		// Each connection must follow a real next-node link: the destination's StoryNode is among
		// the source's next nodes.
		for (GraphConnection link : ui(() -> graph.getConnections())) {
			assertTrue(ui(() -> ((StoryNode) link.getSource().getData()).getNextNodes()
					.contains(link.getDestination().getData())));
		}
		for (Object item : ui(() -> graph.getNodes())) {
			GraphNode node = (GraphNode) item;
			StoryNode storyNode = (StoryNode) ui(() -> node.getData());
			// A node with an empty story id is expected at (0, 80). Otherwise x is 140 times one
			// more than its order, and y is 0 for story "one" and 80 for any other. For example,
			// the second node of story "two" has order 1 and is expected at (280, 80).
			Point expected = storyNode.getOriginalStoryId().isEmpty() ? new Point(0, 80)
					: new Point(140 * (storyNode.getOriginalStoryOrder() + 1),
							storyNode.getOriginalStoryId().equals("one") ? 0 : 80);
			assertEquals(expected, ui(() -> node.getLocation()));
		}

		// Writing a third story starts a new build, and the expected node count is taken from the
		// rebuilt file.
		TestUtil.story(project, "three", "The owl saw the moon.");
		waitForBuild();
		int nodes = BuildHelper.getStoryFromFile(file).getNodes().size();
		// Focus moves to the console view and back to the editor; the checks below expect this
		// activation to have reloaded the graph.
		ui(() -> {
			page.showView(IConsoleConstants.ID_CONSOLE_VIEW);
			page.activate(editor);
			return null;
		});
		assertEquals(nodes, (int) ui(() -> graph(editor).getNodes().size()));
		// The reloaded graph keeps the context menu and the mouse-wheel listener.
		assertTrue(ui(() -> graph(editor) != graph && graph(editor).getMenu() != null && !graph(editor).getMenu().isDisposed()));
		// Exactly one mouse-wheel listener is expected, so a reload must not add a second one.
		assertEquals(1, (int) ui(() -> graph(editor).getListeners(SWT.MouseWheel).length));
	}
}
