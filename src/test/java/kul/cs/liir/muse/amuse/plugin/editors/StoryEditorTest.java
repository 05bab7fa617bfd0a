package kul.cs.liir.muse.amuse.plugin.editors;

import static kul.cs.liir.muse.amuse.tests.TestUtil.page;
import static kul.cs.liir.muse.amuse.tests.TestUtil.read;
import static kul.cs.liir.muse.amuse.tests.TestUtil.ui;
import static kul.cs.liir.muse.amuse.tests.TestUtil.waitForBuild;
import static kul.cs.liir.muse.amuse.tests.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.tests.TestUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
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

		IEditorPart[] textPage = ui(() -> editor.findEditors(new FileEditorInput(story)));
		assertEquals("The dog chased the cat.", ui(() -> text(textPage[0])));
		IEditorPart[] xmlPage = ui(() -> editor.findEditors(new FileEditorInput(ProjectManager.getAnalysedStoriesFile(story))));
		assertTrue(xmlPage[0] instanceof StructuredTextEditor);
		assertTrue(ui(() -> text(xmlPage[0])).contains("<text id=\"tale\""));

		ui(() -> {
			ITextEditor textEditor = (ITextEditor) textPage[0];
			textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput()).set("The cat slept.");
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			return null;
		});
		assertFalse(ui(() -> editor.isDirty()));
		assertEquals("The cat slept.", read(story));

		project.close(null);
		waitUntil("the editor to close", () -> ui(() -> page.findEditor(new FileEditorInput(story)) == null));
	}
}
