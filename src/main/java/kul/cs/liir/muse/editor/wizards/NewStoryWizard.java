/*
 * Creates a new story file in a project's stories folder, copied from a template bundled with the
 * plugin. init turns the workbench selection into a starting project for the single page.
 * performFinish then reads the chosen project and story name from that page inside a background
 * job. Because the job is only scheduled, the wizard closes before the file exists, and any
 * failure shows up as a logged error status rather than in the wizard.
 */
package kul.cs.liir.muse.editor.wizards;

import java.net.URL;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.plugin.Activator;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.osgi.framework.Bundle;

public class NewStoryWizard extends Wizard implements INewWizard{
    
    NewStoryWizardBasicInfoPage basicInfoPage;
    
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // With an empty selection getFirstElement returns null, so neither instanceof test matches
        // and the page starts with no project.
        Object obj = selection.getFirstElement();
        if (obj instanceof IAdaptable) {
            obj = ((IAdaptable) obj).getAdapter(IResource.class);
        }
        IProject selectedProject = null;
        if (obj instanceof IResource) {
            if (obj instanceof IProject) {
                selectedProject = (IProject) obj;
            } else {
                // A selected file or folder stands for the project that contains it.
                selectedProject = ((IResource)obj).getProject();
            }
        }
        basicInfoPage = new NewStoryWizardBasicInfoPage(selectedProject);
    }

    public void addPages() {
        addPage(basicInfoPage);
    }

    @Override
    public boolean performFinish() {
        Job creationJob = new Job("Creating story") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // Throwing here sends the missing-project case through the same logging path
                    // as every other failure below.
                    if (basicInfoPage.getSelectedProject() == null) {
                        throw new ExecutionException("No project selected");
                    } else {
                        IFolder targetFolder = ProjectManager.getStoriesFolder(basicInfoPage.getSelectedProject());
                        if (!targetFolder.exists()) {
                            targetFolder.create(false, false, monitor);
                        }
                        // The file name is the page's story name plus the story extension; an
                        // existing file is never overwritten, and the job aborts instead.
                        IFile newFile = targetFolder.getFile(basicInfoPage.getStoryName() + ProjectManager.STORY_EXTENSION);
                        if (newFile.exists()) {
                            throw new ExecutionException("The file "+ newFile.getLocation()+" already exists");
                        }
                        // The new story starts from the template bundled with the plugin
                        Bundle bundle = Platform.getBundle("kul.cs.liir.muse.amuse.plugin");
                        URL fileURL = bundle.getEntry("resources/EmptyStory.txt");
                        newFile.create(fileURL.openStream(), false, monitor);
                    }
                    return new Status(IStatus.OK, "kul.cs.liir.muse.amuse", "Story created");
                } catch (Exception e) {
                    Status s = new Status(IStatus.ERROR, "kul.cs.liir.muse.amuse", e.getMessage(), e);
                    Activator.getDefault().getLog().log(s);
                    return s;
                }
            }
        };
        creationJob.schedule();
        // Returning true closes the wizard at once, whether or not the job later succeeds.
        return true;
    }

}
