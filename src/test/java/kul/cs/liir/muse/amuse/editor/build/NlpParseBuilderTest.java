/*
 * Checks the analysis builder through the workspace: an analysis file follows each story as it is
 * created, changed and deleted, and a failed service call leaves an error marker and console hints
 * instead of an analysis. Each test waits for the build before looking, and tearDown deletes all
 * projects.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.jaxb.Text;
import kul.cs.liir.muse.amuse.plugin.Activator;
import kul.cs.liir.muse.amuse.plugin.PreferenceConstants;
import kul.cs.liir.muse.amuse.tests.TestUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.junit.After;
import org.junit.Test;

public class NlpParseBuilderTest {

	@After
	public void tearDown() throws Exception {
		TestUtil.deleteAllProjects();
	}

	@Test
	public void storiesAreAnalysedAgainWhenChangedAndForgottenWhenRemoved() throws Exception {
		IProject project = createProject("Analysis");
		IFile story = story(project, "tale", "The dog chased the cat. The cat ran away.");
		waitForBuild();
		IFile analysis = ProjectManager.getAnalysedStoriesFile(story);
		// The analysis is read back as the JAXB Text model; its id is the story's name without the
		// extension, "tale" for tale.story.
		Text text = BuildHelper.getTextRepresentationFromFile(analysis, true);
		assertEquals("tale", text.getId());
		assertTrue(text.getSentences().get(0).getOriginalText().startsWith("The dog chased the cat."));

		Thread.sleep(50);
		write(story, "The cat slept.");
		waitForBuild();
		// The analysis must contain the new text and none of the old, showing it was replaced and
		// not appended to.
		assertTrue(read(analysis).contains("The cat slept."));
		assertFalse(read(analysis).contains("chased"));

		story.delete(true, null);
		waitForBuild();
		// Deleting the story removes its analysis on the next build.
		assertFalse(analysis.exists());
	}

	@Test
	public void unreachableServiceGivesAProblemMarkerAndConsoleHints() throws Exception {
		// The configured URL is kept so the finally block can restore it for later tests.
		String url = Activator.getDefault().getPreferenceStore().getString(PreferenceConstants.WEBSERVICE_URL);
		// Points the service at a local address where the test expects nothing to answer.
		setPreference(PreferenceConstants.WEBSERVICE_URL, "http://127.0.0.1:9/");
		try {
			IProject project = createProject("Unreachable");
			IFile story = story(project, "lost", "The dog slept.");
			waitForBuild();
			// Looks only for markers of exactly this type on the story file itself: no subtypes,
			// depth zero.
			IMarker[] markers = story.findMarkers("kul.cs.liir.muse.amuse.plugin.nlpProblem", false, 0);
			assertEquals(1, markers.length);
			assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY, -1));
			// A failed call writes no analysis file.
			assertFalse(ProjectManager.getAnalysedStoriesFile(story).exists());
			// Console output is polled since it may arrive after the build ends; it must name the
			// story file and point to the preference page.
			waitUntil("the error and hints on the console", () -> console(project).contains("[ERROR] lost.story")
					&& console(project).contains("Window -> Preferences -> aMUSE Preferences"));
		} finally {
			setPreference(PreferenceConstants.WEBSERVICE_URL, url);
		}
	}
}
