package kul.cs.liir.muse.amuse.plugin.editors;

import kul.cs.liir.muse.amuse.editor.ProjectManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

/**
 * Multi-page editor for a story. It has 2 pages:
 * <ul>
 * <li>page 0 contains a nested text editor for the story.
 * <li>page 1 shows the annotations XML of the analysed story, if its location can be determined.
 * </ul>
 */
public class StoryEditor extends MultiPageEditorPart implements IResourceChangeListener {

	/** The text editor used in page 0. */
	private TextEditor storyTextEditor;

	/** The XML editor used in page 1, or null if the analysis file could not be determined. */
	private StructuredTextEditor xmlViewer;
	/**
	 * Tab indices returned by addPage, used instead of assuming the order the pages were added in.
	 */
	private int textIndex;
	private int xmlIndex;

	/**
	 * Creates the story editor and registers it as a resource change listener.
	 */
	public StoryEditor() {
		super();
		// Listener stays registered for the editor's whole life and is removed in dispose; without
		// that removal the workspace would keep calling a disposed editor.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * Creates page 0 of the multi-page editor, which contains a text editor.
	 */
	void createStoryTextPage() {
		try {
			storyTextEditor = new TextEditor();
			// The nested text editor shares this editor's input, so both edit the same story file.
			textIndex = addPage(storyTextEditor, getEditorInput());
			setPageText(textIndex, storyTextEditor.getTitle());
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(), "Error creating nested text editor", null, e.getStatus());
		}
	}

	/**
	 * Creates page 1 of the multi-page editor, which contains the xml viewer.
	 */
	void createXmlViewPage() {
		try {
			// The input can be a non-file input that does not adapt to IFile; a null here falls
			// through to the placeholder page.
			final IFile originalFile = getEditorInput().getAdapter(IFile.class);

			IFile analysisFile = null;
			if (originalFile != null) {
				analysisFile = ProjectManager.getAnalysedStoriesFile(originalFile);
			}

			// A plain label page is added instead of an editor so the page count stays the same
			// whether or not the analysis file is known.
			if (originalFile == null || analysisFile == null) {
				xmlViewer = null;
				Label label = new Label(getContainer(), SWT.NONE);
				label.setText("Could not determine analysis file location.");
				xmlIndex = addPage(label);
			} else {
				xmlViewer = new StructuredTextEditor();
				xmlIndex = addPage(xmlViewer, new FileEditorInput(analysisFile));
			}
			// Runs for both branches, so the tab is named even when only the placeholder label is
			// shown.
			setPageText(xmlIndex, "Annotations XML");
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(), "Error creating nested xml editor", null, e.getStatus());
		}
	}

	/**
	 * Creates the pages of the multi-page editor.
	 */
	@Override
	protected void createPages() {
		// Order fixes the indices: the story text page must come first because doSave and
		// gotoMarker use page 0 for it.
		createStoryTextPage();
		createXmlViewPage();
	}

	/**
	 * The <code>MultiPageEditorPart</code> implementation of this <code>IWorkbenchPart</code> method disposes all nested editors. Subclasses may extend.
	 */
	@Override
	public void dispose() {
		// Unregister before the superclass disposes the nested editors, so no resource event
		// reaches a half-disposed editor.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		super.dispose();
	}

	/**
	 * Saves the multi-page editor's document.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// With a monitor the work is split into two units, one per page, and only dirty pages are
		// saved; without one, both pages are saved unconditionally.
		if (monitor != null) {
			try {
				monitor.beginTask("Saving story", 2);
				if (getEditor(0).isDirty())
					getEditor(0).doSave(new SubProgressMonitor(monitor, 1));
				// Page 1 may be a label rather than an editor, in which case getEditor(1) returns
				// null and the save is skipped.
				if (getEditor(1) != null && getEditor(1).isDirty())
					getEditor(1).doSave(new SubProgressMonitor(monitor, 1));
			} finally {
				monitor.done();
			}
		} else {
			getEditor(0).doSave(null);
			if (getEditor(1) != null)
				getEditor(1).doSave(null);
		}
	}

	/**
	 * Saves the multi-page editor's document as another file. Also updates the text for page 0's tab, and updates this multi-page editor's input to correspond to the nested editor's.
	 */
	@Override
	public void doSaveAs() {
		storyTextEditor.doSaveAs();
		setPageText(textIndex, storyTextEditor.getTitle());
		// The outer input follows the nested editor's new file so the title and the analysis
		// lookup below use the saved-as location.
		setInput(storyTextEditor.getEditorInput());
		final IFile originalFile = getEditorInput().getAdapter(IFile.class);

		IFile analysisFile = null;
		if (originalFile != null) {
			analysisFile = ProjectManager.getAnalysedStoriesFile(originalFile);
		}

		// When page 1 is the placeholder label there is no viewer to retarget, so the XML page
		// keeps showing the label.
		if (analysisFile != null && xmlViewer != null) {
			xmlViewer.setInput(new FileEditorInput(analysisFile));
		}
	}

	/**
	 * Activates the text page and moves its editor to the given marker.
	 */
	public void gotoMarker(IMarker marker) {
		// Page 0 is always the story text editor because createPages adds it first.
		setActivePage(0);
		IDE.gotoMarker(getEditor(0), marker);
	}

	/**
	 * Checks that the input is an instance of <code>IFileEditorInput</code> before initializing the editor.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		// Rejected before super.init so the editor never holds an input that has no workspace
		// file.
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		super.init(site, editorInput);
		updateTitle();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Updates the title of this workbenchpart, based on the current editor input.
	 */
	protected void updateTitle() {
		setPartName(getEditorInput().getName());
	}

	/**
	 * {@link IResourceChangeListener} implementation. Used to get notified when the project of the nested story text editor closes in order to close this multi-page editor as well.
	 *
	 */
	@Override
	public void resourceChanged(final IResourceChangeEvent event) {
		// Every workspace change refreshes the title, which keeps it in step after renames or Save
		// As; on the UI thread, because resource events may arrive on other threads.
		Display.getDefault().asyncExec(new Runnable() {
			@Override public void run() {
				updateTitle();
			}
		});
		if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
			// Deferred to the UI thread because resource events may arrive on other threads and
			// closing editors touches widgets.
			Display.getDefault().asyncExec(new Runnable() {
				@Override public void run() {
					IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages();

					// If closing the project of the input editor, close this editor as well
					if (((FileEditorInput) storyTextEditor.getEditorInput()).getFile().getProject().equals(event.getResource())) {
						for (int i = 0; i < pages.length; i++) {
							IEditorPart editorPart = pages[i].findEditor(storyTextEditor.getEditorInput());
							// Closes the matching editor on every page of the window, saving first
							// if needed.
							pages[i].closeEditor(editorPart, true);
						}
					}
				}
			});
		}
	}
}
