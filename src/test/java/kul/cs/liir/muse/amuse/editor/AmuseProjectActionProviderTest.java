/*
 * Drives the navigator's project context menu through choose, which runs on the UI thread, and
 * checks what each action does to the project's files. setUp turns auto-building off and creates
 * project "Menu" with one story "tale", so analysis and output files appear only when an action
 * builds. tearDown turns auto-building back on and deletes all projects. Tests then wait with
 * waitForBuild or poll with waitUntil before checking files.
 */
package kul.cs.liir.muse.amuse.editor;

import static kul.cs.liir.muse.amuse.tests.TestUtil.story;
import static kul.cs.liir.muse.amuse.tests.TestUtil.ui;
import static kul.cs.liir.muse.amuse.tests.TestUtil.waitForBuild;
import static kul.cs.liir.muse.amuse.tests.TestUtil.waitUntil;
import static kul.cs.liir.muse.amuse.tests.TestUtil.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kul.cs.liir.muse.amuse.tests.TestUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the actions from the context menu of the plug-in's navigator on a selected project, with
 * automatic building off so that only the actions build.
 */
public class AmuseProjectActionProviderTest {

	private IProject project;
	/**
	 * The analysis file the story is expected to get once a build has run.
	 */
	private IFile analysis;
	/**
	 * The project's main XML story space output.
	 */
	private IFile output;

	@Before
	public void setUp() throws Exception {
		TestUtil.setAutoBuilding(false);
		project = TestUtil.createProject("Menu");
		analysis = ProjectManager.getAnalysedStoriesFile(story(project, "tale", "The dog chased the cat."));
		output = ProjectManager.getMainXMLOutputFile(project);
	}

	@After
	public void tearDown() throws Exception {
		TestUtil.setAutoBuilding(true);
		TestUtil.deleteAllProjects();
	}

	/** Selects the project in the navigator, opens its context menu and picks the entry. */
	private List<String> choose(String entry) {
		// The perspective is shown first so that its navigator view can be opened on the returned
		// page.
		IWorkbenchPage page = DefaultPerspectiveTest.showPerspective();
		return ui(() -> {
			CommonNavigator navigator = (CommonNavigator) page.showView(DefaultPerspectiveTest.NAVIGATOR);
			navigator.selectReveal(new StructuredSelection(project));
			page.activate(navigator);
			Menu menu = navigator.getCommonViewer().getControl().getMenu();
			// Fires Show as opening the menu would, so listeners that fill the menu on show run
			// before getItems is read.
			menu.notifyListeners(SWT.Show, new Event());
			List<String> entries = new ArrayList<>();
			for (MenuItem item : menu.getItems()) {
				entries.add(item.getText());
				// Every entry text is collected, but only the one equal to entry is selected; if
				// none matches, nothing runs and the list still comes back.
				if (item.getText().equals(entry)) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
			// Hide ends the simulated showing, as closing the menu would.
			menu.notifyListeners(SWT.Hide, new Event());
			return entries;
		});
	}

	@Test
	public void forceBuildShowsWithTheOtherActionsAndBuildsTheProject() throws Exception {
		List<String> entries = choose("Force Build");
		// The whole list is the assertion message, so a failure shows which entries were offered.
		assertTrue(entries.toString(), entries.containsAll(
				List.of("Force Build", "Reanalyze Stories", "Clear Downloaded Images", "Clear All")));
		waitForBuild();
		assertTrue(analysis.exists());
		assertTrue(output.exists());
	}

	@Test
	public void reanalyzeStoriesDeletesTheAnalysesAndAnalysesEveryStoryAgain() throws Exception {
		// No build writes this file, so its absence afterwards shows the analyses folder was
		// cleared rather than overwritten.
		IFile stale = write(ProjectManager.getAnalysedStoriesFolder(project).getFile("stale.txt"), "old");
		choose("Reanalyze Stories");
		waitForBuild();
		assertFalse(stale.exists());
		assertTrue(analysis.exists());
	}

	@Test
	public void clearDownloadedImagesRemovesTheImageFolder() throws Exception {
		write(ProjectManager.getImageGetterOutputFolder(project).getFile("cat.png"), "image");
		choose("Clear Downloaded Images");
		// Polled until the folder is gone, since this action is judged by the deletion and not by
		// a build.
		waitUntil("the image folder to go", () -> !ProjectManager.getImageGetterOutputFolder(project).exists());
	}

	@Test
	public void clearAllCleansBothBuildersOutputAndBuildsAgain() throws Exception {
		IFile staleAnalysis = write(ProjectManager.getAnalysedStoriesFolder(project).getFile("stale.txt"), "old");
		IFile staleOutput = write(ProjectManager.getOutputFolder(project).getFile("stale.txt"), "old");
		choose("Clear All");
		// Polls until both stale files are gone and the output exists again, which needs both the
		// clean and the rebuild to have happened; the analysis is checked once the build has
		// finished.
		waitUntil("the clean and the build", () -> !staleAnalysis.exists() && !staleOutput.exists() && output.exists());
		waitForBuild();
		assertTrue(analysis.exists());
	}
}
