/*
 * Opens a built story in StoryEditor, a multi-page editor showing the story text and its analysis
 * XML, edits and saves through the text page, and checks that the editor closes along with its
 * project. A second test runs Save As and watches the platform log for SWT exceptions while the
 * build renames the editor. Every workbench call goes through ui.
 */
package kul.cs.liir.muse.amuse.plugin.editors;

import static kul.cs.liir.muse.amuse.tests.TestUtil.page;
import static kul.cs.liir.muse.amuse.tests.TestUtil.read;
import static kul.cs.liir.muse.amuse.tests.TestUtil.ui;
import static kul.cs.liir.muse.amuse.tests.TestUtil.waitForBuild;
import static kul.cs.liir.muse.amuse.tests.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.tests.TestUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.junit.After;
import org.junit.Test;

public class StoryEditorTest {

	@After
	public void tearDown() throws Exception {
		TestUtil.deleteAllProjects();
	}

	private static String text(IEditorPart part) {
		// Reads the current document contents of a text editor page, unsaved edits included.
		ITextEditor editor = (ITextEditor) part;
		return editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
	}

	@Test
	public void showsTheStoryAndItsAnnotationsSavesAndClosesWithItsProject() throws Exception {
		IProject project = TestUtil.createProject("Editing");
		IFile story = TestUtil.story(project, "tale", "The dog chased the cat.");
		waitForBuild();
		IWorkbenchPage page = page();
		StoryEditor editor = (StoryEditor) ui(() -> IDE.openEditor(page, story));

		// findEditors with the story file's input returns the page that edits the story text.
		IEditorPart[] textPage = ui(() -> editor.findEditors(new FileEditorInput(story)));
		assertEquals("The dog chased the cat.", ui(() -> text(textPage[0])));
		// The analysis page is found through the story's analysis file and is an XML structured
		// text editor.
		IEditorPart[] xmlPage = ui(() -> editor.findEditors(new FileEditorInput(ProjectManager.getAnalysedStoriesFile(story))));
		assertTrue(xmlPage[0] instanceof StructuredTextEditor);
		assertTrue(ui(() -> text(xmlPage[0])).contains("<text id=\"tale\""));

		ui(() -> {
			ITextEditor textEditor = (ITextEditor) textPage[0];
			textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput()).set("The cat slept.");
			// Setting the document text marks the whole multi-page editor dirty, and doSave writes
			// it to the story file.
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			return null;
		});
		assertFalse(ui(() -> editor.isDirty()));
		assertEquals("The cat slept.", read(story));

		// Closing the project must close the editor; polled because that can happen after close
		// returns.
		project.close(null);
		waitUntil("the editor to close", () -> ui(() -> page.findEditor(new FileEditorInput(story)) == null));
	}

	@Test
	public void saveAsRenamesTheEditorOnTheUiThreadWhenTheBuildRuns() throws Exception {
		IProject project = TestUtil.createProject("Renaming");
		IFile story = TestUtil.story(project, "tale", "The dog slept.");
		waitForBuild();
		StoryEditor editor = (StoryEditor) ui(() -> IDE.openEditor(page(), story));
		// A copy-on-write list, since the log listener may be called on other threads while the
		// test thread reads it.
		List<IStatus> threadErrors = new CopyOnWriteArrayList<>();
		ILogListener listener = (status, plugin) -> {
			if (status.getException() instanceof SWTException) {
				threadErrors.add(status);
			}
		};
		Platform.addLogListener(listener);
		try {
			// Queued with asyncExec because the Save As dialog blocks the thread that opens it; a
			// direct ui call would not return until the dialog closed.
			Display.getDefault().asyncExec(() -> editor.doSaveAs());
			// The dialog is up once the active shell is no longer the editor's window shell.
			waitUntil("the Save As dialog", () -> ui(() -> Display.getCurrent().getActiveShell() != editor.getSite().getShell()));
			ui(() -> {
				Shell dialog = Display.getCurrent().getActiveShell();
				// The file name field is the Text that shows the current name, tale.story.
				TestUtil.find(dialog, Text.class, "tale.story").setText("copy.story");
				TestUtil.click(dialog.getDefaultButton(), true);
				return null;
			});
			waitForBuild();
			// The part name becomes the new file name only after the build, so it is polled.
			waitUntil("the new name", () -> ui(() -> editor.getPartName()).equals("copy.story"));
		} finally {
			Platform.removeLogListener(listener);
		}
		// Any SWTException logged during the rename, such as one from touching widgets off the UI
		// thread, fails the test.
		assertEquals(Collections.emptyList(), threadErrors);
	}
}
