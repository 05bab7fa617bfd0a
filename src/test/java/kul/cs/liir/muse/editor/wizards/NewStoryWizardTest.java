/*
 * Tests the story wizard by opening it on the UI thread with a given selection, typing a name and
 * pressing Finish. Each test then waits for the "Creating story" job and checks the status it
 * returns. A job listener hands that status to the waiting test through a shared field. Each test
 * deletes all projects afterwards.
 */
package kul.cs.liir.muse.editor.wizards;

import static kul.cs.liir.muse.amuse.tests.TestUtil.read;
import static kul.cs.liir.muse.amuse.tests.TestUtil.ui;
import static kul.cs.liir.muse.amuse.tests.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.tests.TestUtil;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

public class NewStoryWizardTest {

	/**
	 * Set by the job listener when the job ends and polled by the test thread; it is cleared
	 * before each run.
	 */
	private IStatus result;

	@After
	public void tearDown() throws Exception {
		TestUtil.deleteAllProjects();
	}

	/** Opens the wizard on the selection, types the name, presses Finish; returns the job's status. */
	private IStatus create(Object selected, String name) throws Exception {
		// Cleared so that waitUntil cannot accept a status left over from an earlier run.
		result = null;
		JobChangeAdapter listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Other jobs may end while the test waits, so only the story creation job is
				// matched by name.
				if (event.getJob().getName().equals("Creating story")) {
					result = event.getResult();
				}
			}
		};
		// Registered before Finish is pressed, so the job's done event cannot come before the
		// listener exists.
		Job.getJobManager().addJobChangeListener(listener);
		try {
			ui(() -> {
				NewStoryWizard wizard = new NewStoryWizard();
				wizard.init(PlatformUI.getWorkbench(),
						selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected));
				NewProjectWizardTest.Dialog dialog = new NewProjectWizardTest.Dialog(wizard);
				wizard.basicInfoPage.storyName.setText(name);
				dialog.finish();
				return null;
			});
			waitUntil("the story creation job", () -> result != null);
			return result;
		} finally {
			// Removed even when the wait fails, so later tests get no stale listener.
			Job.getJobManager().removeJobChangeListener(listener);
		}
	}

	@Test
	public void finishCreatesTheStoryFromTheTemplateInTheSelectedProject() throws Exception {
		IProject project = TestUtil.createProject("Stories");
		IFile file = ProjectManager.getStoriesFolder(project).getFile("Tale.story");
		// The selection is the parent of the stories folder, and the file must end up in that
		// project's stories folder.
		assertTrue(create(file.getParent().getParent(), "Tale").isOK());
		String template = IOUtils.toString(Platform.getBundle("kul.cs.liir.muse.amuse.plugin")
				.getEntry("resources/EmptyStory.txt").openStream(), "UTF-8");
		assertEquals(template, read(file));
	}

	@Test
	public void noProjectOrAnExistingStoryIsReported() throws Exception {
		// A null selection becomes StructuredSelection.EMPTY in create.
		IStatus noProject = create(null, "Tale");
		assertEquals(IStatus.ERROR, noProject.getSeverity());
		assertEquals("No project selected", noProject.getMessage());

		IProject project = TestUtil.createProject("Existing");
		// The story is written beforehand, so Finish runs into an existing Tale.story.
		TestUtil.story(project, "Tale", "There was a story.");
		IStatus existing = create(project, "Tale");
		assertEquals(IStatus.ERROR, existing.getSeverity());
		assertTrue(existing.getMessage().endsWith("Tale.story already exists"));
	}
}
