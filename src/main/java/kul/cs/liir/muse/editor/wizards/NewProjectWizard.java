/*
 * Asks for a new project's name on one wizard page and, on Finish, hands that name to
 * ProjectManager.createProject. The page is built in init, which must run before addPages so that
 * addPages adds a non-null page. A failed creation is logged to the plugin log and shown in an
 * error dialog.
 */
package kul.cs.liir.muse.editor.wizards;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.plugin.Activator;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewProjectWizard extends Wizard implements INewWizard{
    
    NewProjectWizardBasicInfoPage basicInfoPage;
    
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        basicInfoPage = new NewProjectWizardBasicInfoPage();
    }

    public void addPages() {
        addPage(basicInfoPage);
    }

    @Override
    public boolean performFinish() {
        try {
            ProjectManager.createProject(basicInfoPage.getProjectName());
            return true;
        } catch (ExecutionException e) {
            Status s = new Status(IStatus.ERROR, "kul.cs.liir.muse.amuse", "Could not create project", e);
            Activator.getDefault().getLog().log(s);
            ErrorDialog.openError(null, "New aMUSE Project Wizard", "Could not create project:" + e.getMessage(),s);
            // Returning false keeps the wizard open, so the user can change the name and try
            // again.
            return false;
        }
    }

}
