/*
 * Drives the new-project wizard in a non-blocking dialog on the UI thread. open() builds the
 * wizard and dialog and enters a name, then each test presses Finish or asks canFinish. tearDown
 * closes any dialog still open before deleting the projects.
 */
package kul.cs.liir.muse.editor.wizards;

import static kul.cs.liir.muse.amuse.tests.TestUtil.ui;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import kul.cs.liir.muse.amuse.editor.build.NlpParseBuilder;
import kul.cs.liir.muse.amuse.editor.build.StorySpaceBuilder;
import kul.cs.liir.muse.amuse.tests.TestUtil;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

public class NewProjectWizardTest {

	/** A wizard dialog whose Finish button a test can press. */
	static class Dialog extends WizardDialog {
		Dialog(IWizard wizard) {
			super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			// Without blocking, open() returns, so the test thread can go on to drive the dialog.
			setBlockOnOpen(false);
			open();
		}

		void finish() {
			// finishPressed is protected in WizardDialog, so this method lets the tests press
			// Finish.
			finishPressed();
		}
	}

	private NewProjectWizard wizard;
	private Dialog dialog;

	@After
	public void tearDown() throws Exception {
		// getShell is null once the dialog has closed, and the || skips close in that case; the
		// boolean is only there as ui's return value.
		ui(() -> dialog.getShell() == null || dialog.close());
		TestUtil.deleteAllProjects();
	}

	private void open(String name) {
		ui(() -> {
			wizard = new NewProjectWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			dialog = new Dialog(wizard);
			return null;
		});
		name(name);
	}

	private void name(String name) {
		ui(() -> {
			// The name is typed straight into the page's field, which updates the wizard's finish
			// state.
			wizard.basicInfoPage.projectName.setText(name);
			return null;
		});
	}

	@Test
	public void finishCreatesTheProjectWithTheNatureAndBothBuilders() throws Exception {
		open("Created");
		ui(() -> {
			dialog.finish();
			return null;
		});
		// A null shell means a successful Finish closed the dialog.
		assertNull(dialog.getShell());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Created");
		assertTrue(project.hasNature("kul.cs.liir.muse.amuse.plugin.amuseNature"));
		String[] builders = Arrays.stream(project.getDescription().getBuildSpec()).map(ICommand::getBuilderName)
				.toArray(String[]::new);
		// Both builders are expected in this order: the NLP parse builder before the story space
		// builder.
		assertArrayEquals(new String[] { NlpParseBuilder.BUILDER_ID, StorySpaceBuilder.BUILDER_ID }, builders);
	}

	@Test
	public void aTakenNameShowsTheErrorAndKeepsTheWizardOpen() throws Exception {
		TestUtil.createProject("Taken");
		open("Taken");
		String error = ui(() -> {
			String[] title = new String[1];
			// The error dialog opened by finish is modal and blocks inside finish. This queued
			// runnable runs in that dialog's event loop, records its title and closes it, so
			// finish can return.
			Display.getCurrent().asyncExec(() -> {
				Shell shell = Display.getCurrent().getActiveShell();
				title[0] = shell.getText();
				shell.close();
			});
			dialog.finish();
			return title[0];
		});
		assertEquals("New aMUSE Project Wizard", error);
		// The wizard is still open after the error, because its shell has not been disposed.
		assertNotNull(dialog.getShell());
	}

	@Test
	public void anEmptyOrInvalidNameKeepsFinishDisabled() {
		open("");
		assertFalse(ui(() -> wizard.canFinish()));
		// A space makes the name invalid, while letters, digits and an underscore, as in "Good_1",
		// are accepted.
		name("two words");
		assertFalse(ui(() -> wizard.canFinish()));
		name("Good_1");
		assertTrue(ui(() -> wizard.canFinish()));
	}
}
