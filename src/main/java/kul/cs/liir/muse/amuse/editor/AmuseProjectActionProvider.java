/*
 * Contributes four project-level entries to a navigator context menu and runs each one against the
 * project currently selected in the workbench. Every action calls getProject first and does
 * nothing when the first selected element is not a project. The clear and reanalyze actions delete
 * derived data through BuildActions inside a workspace job. Three of the four actions then start a
 * full build of just that project through BuildSingleProjectAction. All the jobs and builds take
 * the workspace build rule, so they run one after another with other builds rather than alongside
 * them.
 */
package kul.cs.liir.muse.amuse.editor;

import java.util.Collections;
import java.util.List;

import kul.cs.liir.muse.amuse.editor.build.BuildActions;
import kul.cs.liir.muse.amuse.plugin.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.BuildAction;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.progress.IProgressConstants2;

public class AmuseProjectActionProvider extends CommonActionProvider {

	/**
	 * Reads the selection from the active workbench window's selection service, not from the
	 * navigator's own context. It returns a project only when the first element of a structured
	 * selection is an IProject; files, folders, empty selections and non-structured selections all
	 * give null.
	 */
	protected IProject getProject() {
		ISelection selection;

		selection = Activator.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getSelectionService().getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection strSel = (IStructuredSelection) selection;
			if (strSel.getFirstElement() instanceof IResource) {
				IResource selectedRes = (IResource) strSel.getFirstElement();
				if (selectedRes instanceof IProject) {
					return selectedRes.getProject();
				}
			}
		}
		return null;
	}

	/**
	 * Items appear in the order they are added under the aMUSE group, which the menu must already
	 * define: Force Build, Reanalyze Stories, Clear Downloaded Images, Clear All.
	 */
	@Override
	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);
		menu.appendToGroup(BuildActions.AMUSE_ACTIONS_GROUP, new ForceBuildAction());
		menu.appendToGroup(BuildActions.AMUSE_ACTIONS_GROUP, new ReanalyzeStoriesAction());
		menu.appendToGroup(BuildActions.AMUSE_ACTIONS_GROUP, new ClearImagesAction());
		menu.appendToGroup(BuildActions.AMUSE_ACTIONS_GROUP, new ClearAllAction());
	}

	private class ForceBuildAction extends Action {
		private ForceBuildAction() {
			super("Force Build");
		}

		@Override
		public void run() {
			final IProject project = getProject();
			if (project != null) {
				super.run();
				// FULL_BUILD ignores incremental state and rebuilds the whole project, and the
				// subclass pins the build to this one project whatever else is selected.
				BuildAction projectBuild = new BuildSingleProjectAction(Activator.getDefault().getWorkbench()
						.getModalDialogShellProvider(), IncrementalProjectBuilder.FULL_BUILD, project);
				projectBuild.runInBackground(ResourcesPlugin.getWorkspace()
						.getRuleFactory().buildRule());
			}
		}
	}

	private class ClearAllAction extends Action {
		private ClearAllAction() {
			super("Clear All");
		}

		@Override
		public void run() {
			final IProject project = getProject();
			if (project != null) {
				// The job first runs a clean build through cleanAll and then schedules a separate
				// full build, so derived output is removed before it is regenerated.
				WorkspaceJob cleanJob = new WorkspaceJob("Clearing All") {

					@Override
					public IStatus runInWorkspace(IProgressMonitor monitor)
							throws CoreException {
						BuildActions.cleanAll(project, monitor);
						BuildAction projectBuild = new BuildSingleProjectAction(Activator.getDefault().getWorkbench()
								.getModalDialogShellProvider(), IncrementalProjectBuilder.FULL_BUILD, project);
						projectBuild.runInBackground(ResourcesPlugin
								.getWorkspace().getRuleFactory().buildRule());

						return Status.OK_STATUS;
					}

				};
				// The build rule keeps this job from overlapping a running build, and setUser
				// makes its progress visible to the user.
				cleanJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory()
						.buildRule());
				cleanJob.setUser(true);
				cleanJob.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
				cleanJob.schedule();
				super.run();
			}
		}
	}

	private class ClearImagesAction extends Action {

		private ClearImagesAction() {
			super("Clear Downloaded Images");
		}

		@Override
		public void run() {
			final IProject project = getProject();
			if (project != null) {
				WorkspaceJob cleanJob = new WorkspaceJob("Clearing images") {

					@Override
					public IStatus runInWorkspace(IProgressMonitor monitor)
							throws CoreException {
						// Only the image getter output folder is removed; unlike the other clear
						// actions, no rebuild is scheduled afterwards.
						BuildActions.cleanImages(project, monitor);

						return Status.OK_STATUS;
					}

				};
				cleanJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory()
						.buildRule());
				cleanJob.setUser(true);
				cleanJob.setProperty(
						IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY,
						Boolean.TRUE);
				cleanJob.schedule();
				super.run();
			}
		}
	}

	private class ReanalyzeStoriesAction extends Action {

		private ReanalyzeStoriesAction() {
			super("Reanalyze Stories");
		}

		@Override
		public void run() {
			final IProject project = getProject();
			if (project != null) {

				WorkspaceJob cleanJob = new WorkspaceJob("Reanalyzing stories") {

					// Reporting membership in the manual-build family lets code that waits for or
					// cancels manual builds treat this job as one of them.
					@Override
					public boolean belongsTo(Object family) {
						return ResourcesPlugin.FAMILY_MANUAL_BUILD
								.equals(family);
					}

					@Override
					public IStatus runInWorkspace(IProgressMonitor monitor)
							throws CoreException {
						// Analysed output is deleted before the full build is started, so that
						// build runs without the earlier analysis files.
						BuildActions.cleanAnalyzedStories(project, monitor);
						BuildAction projectBuild = new BuildSingleProjectAction(Activator.getDefault().getWorkbench()
								.getModalDialogShellProvider(), IncrementalProjectBuilder.FULL_BUILD, project);
						projectBuild.runInBackground(ResourcesPlugin
								.getWorkspace().getRuleFactory().buildRule());

						return Status.OK_STATUS;
					}
				};

				cleanJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory()
						.buildRule());
				cleanJob.setUser(true);
				cleanJob.setProperty(
						IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY,
						Boolean.TRUE);
				cleanJob.schedule();

				super.run();
			}
		}

	}

	/**
	 * Replaces BuildAction's selection lookup so the action works on the fixed project given at
	 * construction: getSelectedResources always returns a one-element list holding that project.
	 */
	private final class BuildSingleProjectAction extends BuildAction {
		private IProject project;

		private BuildSingleProjectAction(IShellProvider provider, int type,
				IProject project) {
			super(provider, type);
			this.project = project;
		}

		@Override
		protected List getSelectedResources() {
			return Collections.singletonList(project);
		}
	}

}
