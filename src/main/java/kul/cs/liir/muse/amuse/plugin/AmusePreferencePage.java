/*
 * Workbench preference page that edits two plug-in preferences, the web service URL and whether to
 * download images, stored in the plug-in's preference store.
 */
package kul.cs.liir.muse.amuse.plugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AmusePreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public AmusePreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Preferences for aMUSE builds.");
	}

	@Override
	public void createFieldEditors() {

		addField(new StringFieldEditor(PreferenceConstants.WEBSERVICE_URL, "URL of the MUSE webservice",
				getFieldEditorParent()));

		// The ampersand marks D as the keyboard mnemonic of the checkbox label.
		addField(new BooleanFieldEditor(PreferenceConstants.DOWNLOAD_IMAGES,
				"&Download images from the Internet", getFieldEditorParent()));

	}

	/**
	 * Nothing needs setting up here; the store is already assigned in the constructor.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

	
}
