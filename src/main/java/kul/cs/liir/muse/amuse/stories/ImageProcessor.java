package kul.cs.liir.muse.amuse.stories;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import kul.cs.liir.muse.amuse.editor.ProjectManager;
import kul.cs.liir.muse.amuse.editor.build.BuildHelper;
import kul.cs.liir.muse.amuse.frontend.jaxb.ImageDescription;
import kul.cs.liir.muse.amuse.frontend.jaxb.ImageDescriptionList;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryObject;
import kul.cs.liir.muse.amuse.plugin.Activator;
import kul.cs.liir.muse.amuse.plugin.PreferenceConstants;
import kul.cs.liir.muse.amuse.plugin.PropertiesConstants;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.console.MessageConsoleStream;

public class ImageProcessor {

	/**
	 * Process all images (search or download them, store in directory, store XML file)
	 */
	public void processImages(IProject project, StorySpace storySpace, MessageConsoleStream consoleStream, IncrementalProjectBuilder parent, IProgressMonitor monitor) throws CoreException {		
		// Nothing to do without objects, so images.xml is left untouched in that case.
		if (storySpace == null || storySpace.getStory() == null || storySpace.getStory().getObjects().isEmpty())
			return;
		IFile imageXmlFile = ProjectManager.getOutputFolder(project).getFile("images.xml");
		Marshaller m, imageGetterInfoM;
		Unmarshaller imageGetterInfoUnm;
		try {
			// Separate contexts are needed because the two root classes are written to different
			// files.
			JAXBContext jaxbContext = JAXBContext.newInstance(ImageDescriptionList.class);
			m = jaxbContext.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			jaxbContext = JAXBContext.newInstance(ImageGetterInfo.class);
			imageGetterInfoM = jaxbContext.createMarshaller();
			imageGetterInfoM.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);			
			imageGetterInfoUnm = jaxbContext.createUnmarshaller();
		} catch (Exception e) {
			throw new CoreException(new Status(Status.ERROR, "kul.cs.liir.muse.amuse", "Error creating JAXB context.", e)); 					
		}

		// XML file listing the object image files
		ImageDescriptionList images = new ImageDescriptionList();
		ImageGetter imageGetter = new ImageGetter();
		// determine whether downloading is enabled
		boolean downloadImages = Activator.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.DOWNLOAD_IMAGES);
		if (!downloadImages)
			consoleStream.println("[INFO] Image downloading has been disabled.");
		// determine whether using images from other projects (in the same workspace) is allowed
		boolean useImagesFromOtherProjects = ProjectManager.getProjectBooleanProperty(project, PropertiesConstants.PROJECT_USE_IMAGES_FROM_OTHER_PROJECTS, PropertiesConstants.DEFAULT_USE_IMAGES_FROM_OTHER_PROJECTS);
		try {
			// one extra unit of work so the task is not complete before the image list is written
			monitor.beginTask("Downloading images", storySpace.getStory().getObjects().size()+1);
			// fetch images for each individual object
			for (StoryObject object : storySpace.getStory().getObjects()) {
				// stop when the build was interrupted or cancelled
				if (parent.isInterrupted() || monitor.isCanceled())
					return;
				IFile spritelyImageFile = imageGetter.getImageFileForObject(project, object.getName());
				// find image in other project (if allowed)
				if (!spritelyImageFile.exists() && useImagesFromOtherProjects) {
					for (IProject otherProject : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
						// Only open projects with the same nature are searched; if several hold
						// the image, the last one found wins.
						if (otherProject.isOpen() && otherProject.hasNature("kul.cs.liir.muse.amuse.plugin.amuseNature") && !otherProject.equals(project)) {
							IFile otherProjectSpritelyFile = imageGetter.getImageFileForObject(otherProject, object.getName());
							if (otherProjectSpritelyFile.exists()) {
								BuildHelper.outputToFile(spritelyImageFile, otherProjectSpritelyFile.getContents(), null);
							}
						}
					}
				}
				// attempt to get image from spritely when not exists in the output folder
				if (!spritelyImageFile.exists()) {
					// A per-object marker file records that a download was already tried, so it is
					// not repeated on later builds.
					IFile imageGetterInfoFile = ProjectManager.getImageGetterOutputFolder(project).getFile(object.getName().toLowerCase() + ".xml");
					boolean shouldDownload = true;
					if (imageGetterInfoFile.exists()) {
						// determine whether we tried resolving this image already
						try (InputStream contents = imageGetterInfoFile.getContents()) {
							ImageGetterInfo info = (ImageGetterInfo)imageGetterInfoUnm.unmarshal(contents);
							if (info.isTriedResolving()) {
								shouldDownload = false;
							}
						} catch (Exception e) {
							String message = "Error reading image info for object " + object.getName();
							Status s = new Status(Status.WARNING, "kul.cs.liir.muse.amuse", message, e);
							consoleStream.println("[ERROR] " + message);
							Activator.getDefault().getLog().log(s);
						}						 
					}
					// download the image when configured to do so
					if (shouldDownload && downloadImages) {
						try {
							consoleStream.println("[INFO] Trying to download image for object " + object.getName());
							// The marker is written only when no IOException occurs, including the
							// 204 case, so "no image" is remembered too.
							imageGetter.downloadAndGetImage(project, object.getName());
							// store that we tried getting an image for this object
							ImageGetterInfo info = new ImageGetterInfo();
							info.setTriedResolving(true);
							try {
								BuildHelper.marshallWithJAXB(imageGetterInfoFile, info, imageGetterInfoM);
							} catch (CoreException e) {
								String message = "Error writing image info for object " + object.getName();
								Status s = new Status(Status.WARNING, "kul.cs.liir.muse.amuse", message, e);
								consoleStream.println("[ERROR] " + message);
								Activator.getDefault().getLog().log(s);
							}
						} catch (IOException e) {
							String message = "Could not get image for object " + object.getName();
							Status s = new Status(Status.WARNING, "kul.cs.liir.muse.amuse", message, e);
							consoleStream.println("[ERROR] " + message);
							Activator.getDefault().getLog().log(s);
						}
					}
				}
				// image may have been downloaded in two places
				monitor.worked(1);
				// Checked again because the file may have been copied from another project or just
				// downloaded.
				if (spritelyImageFile.exists()) {
					// The extension is taken from the cached file, currently always png.
					String imageFileName = object.getName().toLowerCase() + "." + spritelyImageFile.getFileExtension();
					IFile outputFile = ProjectManager.getImageFinalOutputFolder(project).getFile(imageFileName);
					BuildHelper.outputToFile(outputFile, spritelyImageFile.getContents(), null);
					// entry for the object in the XML
					ImageDescription desc = new ImageDescription();
					desc.setObjectName(object.getName());
					desc.setImageFile(imageFileName);
					// Objects without an image get no entry in images.xml.
					images.getDescriptions().add(desc);
				}
			}
			
			consoleStream.println("[INFO] Writing image info to file " + imageXmlFile.getFullPath().toString());
			BuildHelper.marshallWithJAXB(imageXmlFile, images, m);
		} finally {
			monitor.done();
		}
	}
	
}
