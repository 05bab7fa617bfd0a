/*
 * Opens the plug-in's perspective and checks on the UI thread that it is active, with the editor
 * area, the navigator and the console shown. The package-visible ids and showPerspective are also
 * used by AmuseProjectActionProviderTest.
 */
package kul.cs.liir.muse.amuse.editor;

import static kul.cs.liir.muse.amuse.tests.TestUtil.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.junit.Test;

public class DefaultPerspectiveTest {

	static final String PERSPECTIVE = "kul.cs.liir.muse.amuse.plugin.perspective";
	static final String NAVIGATOR = "kul.cs.liir.muse.amuse.plugin.navigator";

	/** Opens the plug-in's perspective, as Window > Perspective > Open Perspective does. */
	static IWorkbenchPage showPerspective() {
		// Runs on the UI thread in the active workbench window and returns its page, on which
		// views can then be shown.
		return ui(() -> PlatformUI.getWorkbench()
				.showPerspective(PERSPECTIVE, PlatformUI.getWorkbench().getActiveWorkbenchWindow()));
	}

	@Test
	public void thePerspectiveShowsTheEditorAreaTheNavigatorAndTheConsole() {
		IWorkbenchPage page = showPerspective();
		assertEquals(PERSPECTIVE, ui(() -> page.getPerspective().getId()));
		assertTrue(ui(() -> page.isEditorAreaVisible()));
		assertNotNull(ui(() -> page.findView(NAVIGATOR)));
		assertNotNull(ui(() -> page.findView(IConsoleConstants.ID_CONSOLE_VIEW)));
	}
}
