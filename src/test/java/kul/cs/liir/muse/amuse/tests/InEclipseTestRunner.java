/*
 * earlyStartup does nothing unless a result file is named. When one is, it starts a thread that
 * waits for the plug-in's own startup, runs the matching test classes with JUnit, and in its
 * finally block prints the summary, writes it to the file and asks the UI thread to close the
 * workbench.
 */
package kul.cs.liir.muse.amuse.tests;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import kul.cs.liir.muse.amuse.plugin.Startup;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs every *Test class of this fragment inside the running workbench, prints a closing line
 * "N passed, N failed", writes it to the file named by -Damuse.tests.result and closes the
 * workbench. -Damuse.tests.filter=REGEX runs only the matching test classes.
 */
public class InEclipseTestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		final String resultFile = System.getProperty("amuse.tests.result");
		if (resultFile == null) {
			return;
		}
		// The tests run on their own thread, so earlyStartup returns at once.
		new Thread("plug-in tests") {
			@Override
			public void run() {
				// The default summary counts as a failure, so an exception before or inside
				// runTests is still reported as failed.
				String summary = "0 passed, 1 failed";
				try {
					Startup.waitForStartup();
					summary = runTests();
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					System.out.println(summary);
					try {
						Files.write(Paths.get(resultFile), (summary + "\n").getBytes("UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The workbench must be closed on the UI thread; asyncExec queues that without
					// blocking this thread.
					Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
				}
			}
		}.start();
	}

	private String runTests() throws ClassNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		String filter = System.getProperty("amuse.tests.filter", ".*");
		List<Class<?>> classes = new ArrayList<>();
		// findEntries searches recursively and may return null when nothing matches, which the
		// loop condition handles.
		Enumeration<?> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			// Everything up to the first "/kul/" in the entry URL is dropped, so
			// ".../bin/kul/cs/x/FooTest.class" becomes "kul.cs.x.FooTest" on the next line.
			String path = entries.nextElement().toString().replaceFirst("^.*?/kul/", "kul/");
			String name = path.substring(0, path.length() - ".class".length()).replace('/', '.');
			// matches needs the whole class name to match, so a filter such as ".*Wizard.*" is
			// needed rather than "Wizard".
			if (name.matches(filter)) {
				classes.add(bundle.loadClass(name));
			}
		}
		JUnitCore junit = new JUnitCore();
		junit.addListener(new RunListener() {
			@Override
			public void testStarted(Description description) {
				System.out.println("[test] " + description.getDisplayName());
			}

			@Override
			public void testFailure(Failure failure) {
				System.out.println("[FAILED] " + failure.getTestHeader());
				System.out.println(failure.getTrace());
			}
		});
		Result result = junit.run(classes.toArray(new Class<?>[0]));
		int failed = result.getFailureCount();
		// Passed is the run count minus failures, so ignored tests count as neither.
		return (result.getRunCount() - failed) + " passed, " + failed + " failed";
	}
}
