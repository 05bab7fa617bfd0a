/*
 * Opens the plug-in's preference dialog and a project's property dialog on the UI thread, changes
 * their controls through find and click, presses Apply and Close, and then checks the stored
 * values. Each test undoes its changes in finally: the URL and download flag in one, the project
 * in the other.
 */
package kul.cs.liir.muse.amuse.plugin;

import static kul.cs.liir.muse.amuse.tests.TestUtil.click;
import static kul.cs.liir.muse.amuse.tests.TestUtil.find;
import static kul.cs.liir.muse.amuse.tests.TestUtil.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.stories.MUSEHelper;
import kul.cs.liir.muse.amuse.tests.TestUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** The preference page and the project property page, filled in and confirmed as a user does. */
public class SettingsPagesTest {

	private static Shell shell() {
		// Parent shell for the dialogs.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	private static Composite open(PreferenceDialog dialog) {
		// A non-blocking open lets the test keep working with the dialog inside the same ui call;
		// a blocking open would not return until the dialog closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The selected page is the one whose id was given when the dialog was created.
		return (Composite) ((PreferencePage) dialog.getSelectedPage()).getControl();
	}

	private static void applyAndClose(PreferenceDialog dialog) {
		// A Selection event with no event object stands in for the user's press.
		find(dialog.getShell(), Button.class, "Apply and Close").notifyListeners(SWT.Selection, null);
	}

	@Test
	public void thePreferencePageStoresTheServiceUrlAndTheDownloadFlag() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String url = store.getString(PreferenceConstants.WEBSERVICE_URL);
		try {
			ui(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell(),
						"kul.cs.liir.muse.amuse.plugin.preferences", null, null);
				Composite page = open(dialog);
				// The first Text on the page, found without a label, is the service URL field.
				find(page, Text.class, null).setText("http://localhost:1234/muse");
				click(find(page, Button.class, "&Download images from the Internet"), true);
				applyAndClose(dialog);
				return null;
			});
			assertEquals("http://localhost:1234/muse", store.getString(PreferenceConstants.WEBSERVICE_URL));
			assertEquals("http://localhost:1234/muse/service/srl/amuse-xml/", MUSEHelper.getAmuseXmlServiceURL());
			assertTrue(store.getBoolean(PreferenceConstants.DOWNLOAD_IMAGES));
		} finally {
			// Restores the URL and turns download off so later tests start from the usual
			// settings.
			store.setValue(PreferenceConstants.WEBSERVICE_URL, url);
			store.setValue(PreferenceConstants.DOWNLOAD_IMAGES, false);
		}
	}

	@Test
	public void thePropertyPageStoresMergeStoriesAndImageSharing() throws Exception {
		IProject project = TestUtil.createProject("Settings");
		try {
			ui(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell(), project,
						"kul.cs.liir.muse.amuse.plugin.projectProperties", null, null);
				Composite page = open(dialog);
				click(find(page, Button.class, "Merge stories"), true);
				click(find(page, Button.class, "Allow Copying Images From Other Projects"), false);
				applyAndClose(dialog);
				return null;
			});
			// Each flag is read with a default opposite to the expected value, so the assertion
			// can only pass if the page really stored it.
			assertTrue(ProjectManager.getProjectBooleanProperty(project, PropertiesConstants.PROJECT_MERGE_STORIES, false));
			assertFalse(ProjectManager.getProjectBooleanProperty(project,
					PropertiesConstants.PROJECT_USE_IMAGES_FROM_OTHER_PROJECTS, true));
		} finally {
			TestUtil.deleteAllProjects();
		}
	}
}
