/*
 * Project property page with two checkboxes, one for merging stories and one for copying images
 * from other projects. Both are backed by persistent properties of the selected project.
 * createContents reads each current value through ProjectManager, using the default from
 * PropertiesConstants. performOk writes the checkbox states back as "true" or "false" strings. A
 * failed write is logged to the plug-in log and is not passed on.
 */
package kul.cs.liir.muse.amuse.plugin;

import kul.cs.liir.muse.amuse.editor.ProjectManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public class AmuseProjectPropertyPage extends PropertyPage {
	
	private Button mergeStoriesCheckBox, useImagesFromOtherProjectsCheckBox;
	
	public Control createContents(Composite parent) {

	    Composite container = new Composite(parent, SWT.NONE);
	    			
	    // A default GridLayout has one column, so the checkboxes stack vertically.
	    GridLayout mylayout = new GridLayout();
		mylayout.marginHeight=1;
		mylayout.marginWidth=1;
		container.setLayout(mylayout);
	    
	    //Merge stories checkbox
	    mergeStoriesCheckBox = new Button(container, SWT.CHECK);
	    mergeStoriesCheckBox.setText("Merge stories");
	    // The check box must be created before its state is set here. performOk later reads these
	    // fields, so createContents has to have run first.
	    mergeStoriesCheckBox.setSelection(isMergeStories());
	    
	    //Allow copying images from other projects
	    useImagesFromOtherProjectsCheckBox = new Button(container, SWT.CHECK);
	    useImagesFromOtherProjectsCheckBox.setText("Allow Copying Images From Other Projects");
	    useImagesFromOtherProjectsCheckBox.setSelection(isUseImagesFromOtherProjects());
	    
	    return container;
	}
	
	private boolean isMergeStories() {
		IProject project = getProject();
		if (project != null) {
			return ProjectManager.getProjectBooleanProperty(project, PropertiesConstants.PROJECT_MERGE_STORIES, PropertiesConstants.DEFAULT_MERGE_STORIES);
		}
		return false;
	}
	
	private void setMergeStories(boolean mergeStories) {
		IProject project = getProject();
		// Without a project, the choice is dropped without any message.
		if (project != null) {
			try {
				project.setPersistentProperty(PropertiesConstants.PROJECT_MERGE_STORIES, Boolean.toString(mergeStories));
			} catch (CoreException e) {
				Status s = new Status(IStatus.ERROR, "kul.cs.liir.muse.amuse", "Error saving project property.");
				Activator.getDefault().getLog().log(s);
			}
		}
	}
	
	private boolean isUseImagesFromOtherProjects() {
		IProject project = getProject();
		if (project != null) {
			return ProjectManager.getProjectBooleanProperty(project, PropertiesConstants.PROJECT_USE_IMAGES_FROM_OTHER_PROJECTS, PropertiesConstants.DEFAULT_USE_IMAGES_FROM_OTHER_PROJECTS);
		}
		// With no project behind the element, the box shows unchecked even though
		// DEFAULT_USE_IMAGES_FROM_OTHER_PROJECTS is true.
		return false;
	}
	
	private void setUseImagesFromOtherProjects(boolean useImagesFromOtherProjects) {
		IProject project = getProject();
		if (project != null) {
			try {
				project.setPersistentProperty(PropertiesConstants.PROJECT_USE_IMAGES_FROM_OTHER_PROJECTS, Boolean.toString(useImagesFromOtherProjects));
			} catch (CoreException e) {
				Status s = new Status(IStatus.ERROR, "kul.cs.liir.muse.amuse", "Error saving project property.");
				Activator.getDefault().getLog().log(s);
			}
		}
	}
	
	@Override
	public boolean performOk() {
		// Both writes run before the superclass call, and a failure in one does not prevent the
		// other.
		setMergeStories(mergeStoriesCheckBox.getSelection());
		setUseImagesFromOtherProjects(useImagesFromOtherProjectsCheckBox.getSelection());
		return super.performOk();
	}
	
	private IProject getProject() {
		// Asks the selected element to adapt to IProject; the result may be null, which each
		// accessor above checks.
		return getElement().getAdapter(IProject.class);
	}
}
