/*
 * Helpers for tests that run outside the UI thread. ui() hands work to the display thread and
 * brings back its result or failure. Project and file helpers write through BuildHelper. Waits
 * block until build jobs or a polled condition finish. Widget helpers find controls and fake
 * clicks.
 */
package kul.cs.liir.muse.amuse.tests;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.xml.bind.JAXBContext;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.editor.build.BuildHelper;
import kul.cs.liir.muse.amuse.plugin.Activator;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Shared steps of the in-Eclipse tests, which run outside the UI thread.
 */
public final class TestUtil {

	private TestUtil() {
	}

	/** Runs the code on the UI thread and returns its result, rethrowing its failure. */
	public static <T> T ui(Callable<T> code) {
		// One-element arrays carry the result and the failure out of the lambda, because captured
		// locals must be effectively final.
		Object[] result = new Object[1];
		Throwable[] failure = new Throwable[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = code.call();
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		// Errors, including failed assertions, are rethrown as they are so they stay test
		// failures. Any other throwable, checked ones included, is wrapped in a RuntimeException.
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		if (failure[0] != null) {
			throw new RuntimeException(failure[0]);
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static IWorkbenchPage page() {
		return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	/** A new project with the plug-in's nature, made as the new project wizard makes it. */
	public static IProject createProject(String name) throws Exception {
		ProjectManager.createProject(name);
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	public static IFile write(IFile file, String text) throws Exception {
		// The text is stored as UTF-8, matching how read decodes it.
		BuildHelper.outputToFile(file, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null);
		return file;
	}

	public static String read(IFile file) throws Exception {
		// Passing true reads the file even when the workspace is out of sync with the disk.
		return IOUtils.toString(file.getContents(true), StandardCharsets.UTF_8);
	}

	public static IFile story(IProject project, String name, String text) throws Exception {
		// The file name is the given name plus the story extension, inside the project's stories
		// folder.
		return write(ProjectManager.getStoriesFolder(project).getFile(name + ProjectManager.STORY_EXTENSION), text);
	}

	/** Waits until no automatic or manual build is running or waiting. */
	public static void waitForBuild() throws InterruptedException {
		IJobManager jobs = Job.getJobManager();
		do {
			// The sleep gives a build that was just triggered time to be scheduled. Both build
			// families are joined, and the loop repeats while any build job is still found, since
			// one build can schedule another.
			Thread.sleep(300);
			jobs.join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
			jobs.join(ResourcesPlugin.FAMILY_MANUAL_BUILD, null);
		} while (jobs.find(ResourcesPlugin.FAMILY_AUTO_BUILD).length > 0
				|| jobs.find(ResourcesPlugin.FAMILY_MANUAL_BUILD).length > 0);
	}

	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms for up to 60 seconds, then throws an AssertionError so a timeout
		// shows as a test failure.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(100);
		}
	}

	public static <T> T unmarshal(String xml, Class<T> type) throws Exception {
		// A new JAXB context is made on each call for the given root type.
		return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StringReader(xml)));
	}

	public static String console(IProject project) {
		return BuildHelper.findConsole(project).getDocument().get();
	}

	public static void setAutoBuilding(boolean on) throws Exception {
		// The changed description only takes effect once it is passed back to setDescription.
		IWorkspaceDescription description = ResourcesPlugin.getWorkspace().getDescription();
		description.setAutoBuilding(on);
		ResourcesPlugin.getWorkspace().setDescription(description);
	}

	public static void setPreference(String key, String value) {
		Activator.getDefault().getPreferenceStore().setValue(key, value);
	}

	/** Closes all editors and deletes every project. */
	public static void deleteAllProjects() throws Exception {
		// Editors are closed without saving before waiting for builds, then each project is
		// deleted with its contents, forcing past out-of-sync files.
		ui(() -> page().closeAllEditors(false));
		waitForBuild();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, true, null);
		}
	}

	/** Finds the first button or text field of the type under root with the given text (null: any). */
	public static <T extends Widget> T find(Composite root, Class<T> type, String text) {
		// The search is depth-first: a matching child wins before its own descendants, and earlier
		// siblings win before later ones. Only buttons and text fields have text, so with a
		// non-null text no other widget can match.
		for (Control child : root.getChildren()) {
			if (type.isInstance(child) && (text == null || text.equals(textOf(child)))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String textOf(Control control) {
		return control instanceof Button ? ((Button) control).getText()
				: control instanceof Text ? ((Text) control).getText() : null;
	}

	/** Clicks a button as a user does: selection state and selection event. */
	public static void click(Button button, boolean selected) {
		// setSelection fires no event, so the selection listeners are notified by hand with an
		// empty Event.
		button.setSelection(selected);
		button.notifyListeners(org.eclipse.swt.SWT.Selection, new Event());
	}
}
