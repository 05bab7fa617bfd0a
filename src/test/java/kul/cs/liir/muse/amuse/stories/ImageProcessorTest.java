/*
 * Runs ImageProcessor on a plain project. The objects' lemmas are put into a fresh StorySpace, the
 * processor writes images.xml into the output folder, and the tests look at the image getter cache
 * folder, the final image folder and that XML. The download preference is set back to "false"
 * after each test so later tests do not fetch images.
 */
package kul.cs.liir.muse.amuse.stories;

import static kul.cs.liir.muse.amuse.tests.TestUtil.console;
import static kul.cs.liir.muse.amuse.tests.TestUtil.read;
import static kul.cs.liir.muse.amuse.tests.TestUtil.setPreference;
import static kul.cs.liir.muse.amuse.tests.TestUtil.waitUntil;
import static kul.cs.liir.muse.amuse.tests.TestUtil.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.editor.build.BuildHelper;
import kul.cs.liir.muse.amuse.editor.build.StorySpaceBuilder;
import kul.cs.liir.muse.amuse.plugin.PreferenceConstants;
import kul.cs.liir.muse.amuse.tests.TestUtil;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ImageProcessorTest {

	private IProject project;
	private IFolder cache;

	@Before
	public void setUp() throws Exception {
		// The project is made directly through the workspace, without the nature that
		// TestUtil.createProject adds.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("Images");
		project.create(null);
		project.open(null);
		cache = ProjectManager.getImageGetterOutputFolder(project);
	}

	@After
	public void tearDown() throws Exception {
		setPreference(PreferenceConstants.DOWNLOAD_IMAGES, "false");
		TestUtil.deleteAllProjects();
	}

	private String process(String... objects) throws Exception {
		StorySpace space = new StorySpace();
		for (String object : objects) {
			// The returned object is dropped; the call is made only for its effect on the space.
			space.getObjectByLemma(object);
		}
		new ImageProcessor().processImages(project, space, BuildHelper.findConsole(project).newMessageStream(),
				new StorySpaceBuilder(), new NullProgressMonitor());
		return read(ProjectManager.getOutputFolder(project).getFile("images.xml"));
	}

	@Test
	public void imagesAreFetchedAndFailedOrEarlierTriesAreNotAskedAgain() throws Exception {
		setPreference(PreferenceConstants.DOWNLOAD_IMAGES, "true");
		// A cache entry already marked as tried makes the processor skip "owl" entirely.
		write(cache.getFile("owl.xml"), "<imageGetterInfo triedResolving='true'/>");
		// "Cat" is capitalised, so the checks below show that the object name keeps its case while
		// the image file is named "cat.png".
		String images = process("Cat", "x1", "owl");

		assertTrue(cache.getFile("cat.png").exists());
		assertTrue(ProjectManager.getImageFinalOutputFolder(project).getFile("cat.png").exists());
		assertTrue(images.contains("<objectName>Cat</objectName>"));
		assertTrue(images.contains("<imageFile>cat.png</imageFile>"));
		// No image exists for "x1", but the attempt is still recorded in x1.xml, so a later run
		// does not ask again.
		assertFalse(cache.getFile("x1.png").exists());
		assertTrue(read(cache.getFile("x1.xml")).contains("triedResolving=\"true\""));
		assertFalse(cache.getFile("owl.png").exists());
		assertFalse(images.contains("owl"));
	}

	@Test
	public void anImageOfAnotherProjectIsCopiedInsteadOfFetched() throws Exception {
		IProject other = TestUtil.createProject("OtherImages");
		// The fake image holds plain text, so finding that same text in this project shows that
		// the file was copied and not downloaded.
		write(ProjectManager.getImageGetterOutputFolder(other).getFile("cat.png"), "other project's cat");
		setPreference(PreferenceConstants.DOWNLOAD_IMAGES, "false");
		String images = process("cat");

		assertEquals("other project's cat", read(cache.getFile("cat.png")));
		assertEquals("other project's cat", read(ProjectManager.getImageFinalOutputFolder(project).getFile("cat.png")));
		assertTrue(images.contains("<imageFile>cat.png</imageFile>"));
		// The console note may appear after processImages returns, so it is polled for up to 60
		// seconds.
		waitUntil("the console note", () -> console(project).contains("Image downloading has been disabled."));
	}
}
