/*
 * Collects the target project and story name for a new story. createControl fills a read-only
 * combo with the workspace projects and adds a name field. Both widgets report changes to
 * handleEvent, which copies their current values into selectedProject and enteredStoryName and
 * asks the wizard to refresh its buttons. That refresh consults isPageComplete, so Finish is
 * enabled only when a project is chosen and the name is valid.
 */
package kul.cs.liir.muse.editor.wizards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kul.cs.liir.muse.amuse.editor.ProjectManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewStoryWizardBasicInfoPage extends WizardPage implements Listener{

    Text storyName;
    Combo projectCombo;
    /**
     * Holds the projects in the same order as the combo items, so a combo index maps directly to a
     * project.
     */
    List<IProject> displayedProjects;
    
    IProject selectedProject;
    String enteredStoryName;
    
    protected NewStoryWizardBasicInfoPage(IProject project) {
        super("Basic information");

        setTitle("New aMUSE story - basic information");
        
        selectedProject = project;
    }

    /**
     * Before createControl has run there is no text field, so ProjectManager proposes a name for
     * the current project; afterwards the last name recorded by handleEvent is returned.
     */
    public String getStoryName() {
        if (storyName == null) {
            return ProjectManager.getNewStoryName(selectedProject);    
        } else {
            return enteredStoryName;
        }
    }

    public IProject getSelectedProject() {
        return selectedProject;
    }
    
    @Override
    public void createControl(Composite parent) {
        displayedProjects = new ArrayList<>(Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().getProjects()));
        
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);

        GridLayout gl = new GridLayout(2, false);
        composite.setLayout(gl);

        new Label(composite, SWT.NONE).setText("Project:");
        projectCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
        
        
        int selectedIndex = -1;
        for (int index =0 ; index<displayedProjects.size(); index++){
            projectCombo.add(displayedProjects.get(index).getName());
            // Projects are matched by equality to preselect the one from the workbench selection;
            // with no match, nothing is selected.
            if (displayedProjects.get(index).equals(selectedProject)) {
                selectedIndex = index;
            }
        }
        if (selectedIndex >= 0) {
            projectCombo.select(selectedIndex);
        }
        projectCombo.addListener(SWT.Selection, this);
        
        new Label(composite, SWT.NONE).setText("Story name:");
        storyName = new Text(composite, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        storyName.setLayoutData(gd);
        storyName.addListener(SWT.Modify, this);
    }

    
    @Override
    public boolean isPageComplete() {
        // The name must be one or more word characters (ASCII letters, digits or underscore):
        // "story_1" passes, while "my story" or an empty field fails.
        if (selectedProject ==null || !storyName.getText().matches("\\w+")) {
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void handleEvent(Event event) {
        // The same handler serves both widgets, so it rereads both on every event; an index of -1
        // means no combo item is selected and clears the project.
        if (projectCombo.getSelectionIndex()>=0) {
            selectedProject= displayedProjects.get(projectCombo.getSelectionIndex());
        } else {
            selectedProject =null;
        }
        enteredStoryName = storyName.getText();
        getWizard().getContainer().updateButtons();
    }

}
