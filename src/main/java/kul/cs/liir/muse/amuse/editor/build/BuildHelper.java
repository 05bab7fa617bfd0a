/*
 * Moves aMUSE data between workspace files and JAXB objects. Reading Text can optionally validate
 * against a schema generated from the JAXB classes. Reading a Story combines a JAXB pass with a
 * DOM pass that rebuilds the links between story nodes. The unmarshal and marshal overloads chain
 * from class to context to (un)marshaller, and writing buffers the XML in memory before handing it
 * to outputToFile, which creates any missing parent folders. Errors reach callers as
 * CoreException, some of them logged first.
 */
package kul.cs.liir.muse.amuse.editor.build;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import kul.cs.liir.muse.amuse.frontend.jaxb.Story;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;
import kul.cs.liir.muse.amuse.jaxb.Text;
import kul.cs.liir.muse.amuse.plugin.Activator;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BuildHelper {

	public static Text getTextRepresentationFromFile(IFile file, boolean validate) throws JAXBException, SAXException, CoreException {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(Text.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			// With validate set, the JAXB context writes its own schema into memory, one buffer
			// per namespace. The compiled schema then makes unmarshalling reject documents that do
			// not match it.
			if (validate) {
				final List<ByteArrayOutputStream> outs = new ArrayList<ByteArrayOutputStream>();
				jaxbContext.generateSchema(new SchemaOutputResolver() {
					@Override
					public Result createOutput(String namespaceUri, String suggestedFileName)
							throws IOException {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						outs.add(out);
						StreamResult streamResult = new StreamResult(out);
						// Schema generation requires each result to carry a system id, so an empty
						// one is set.
						streamResult.setSystemId("");
						return streamResult;
					}

				});
				StreamSource[] sources = new StreamSource[outs.size()];
				for (int i = 0; i < outs.size(); i++) {
					ByteArrayOutputStream out = outs.get(i);
					sources[i] = new StreamSource(new ByteArrayInputStream(out.toByteArray()), "");
				}

				SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
				jaxbUnmarshaller.setSchema(sf.newSchema(sources));
			}
			try (InputStream contents = file.getContents()) {
				return (Text) jaxbUnmarshaller.unmarshal(contents);
			}
		} catch (IOException ex) {
			IStatus s = new Status(IStatus.ERROR, "kul.cs.liir.muse.amuse", ex.getMessage(), ex);
			Activator.getDefault().getLog().log(s);
			throw new CoreException(s);
		}
	}

	public static Story getStoryFromFile(IFile file) throws CoreException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from story files
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The file is parsed twice: once as a DOM to read the nextNode links, and once through
			// JAXB for the node objects.
			Document doc;
			try (InputStream contents = file.getContents()) {
				doc = db.parse(contents);
			}
			NodeList nodeList = doc.getElementsByTagName("node");
			Story story = unmarshallWithJAXB(file, Story.class);
			
			// Ids map to the JAXB nodes; when two nodes share an id, the later one wins.
			Map<String, StoryNode> nodesById = new HashMap<String, StoryNode>();
			for(StoryNode storyNode : story.getNodes()) {
				nodesById.put(storyNode.getId(), storyNode);
				// Remove connections established by XML Schema
				// We will handle connections manually below.
				storyNode.getNextNodes().clear();
			}
			
			// For each story node, every node element is scanned, and all nextNode descendants of
			// the element whose nodeId matches are linked in document order. For example, a node A
			// that lists B and then C gets next nodes B, C. An id with no matching story node adds
			// null.
			for(StoryNode storyNode : story.getNodes()) {
				for (int xmlNodeIndex = 0; xmlNodeIndex < nodeList.getLength(); xmlNodeIndex++) {
					if (nodeList.item(xmlNodeIndex) instanceof Element) {
						Element xmlNode = (Element) nodeList.item(xmlNodeIndex);
						if (xmlNode.getAttribute("nodeId").equals(storyNode.getId())) {
							NodeList nextNodeList = xmlNode.getElementsByTagName("nextNode");
							for (int nextNodeIndex = 0; nextNodeIndex < nextNodeList.getLength(); nextNodeIndex++) {
								Element nextNodeElem = (Element) nextNodeList.item(nextNodeIndex);
								storyNode.addNextNode(nodesById.get(nextNodeElem.getAttribute("nodeId")));
							}
						}
					}
				}
			}
			
			return story;
		} catch (Exception ex) {
			IStatus s = new Status(IStatus.ERROR, "kul.cs.liir.muse.amuse", ex.getMessage(), ex);
			Activator.getDefault().getLog().log(s);
			throw new CoreException(s);
		}
	}

	/**
	 * Builds a new context for the class on every call; passing a shared context or unmarshaller
	 * to the other overloads avoids that.
	 */
	public static <T> T unmarshallWithJAXB(IFile file, Class<T> clazz) throws CoreException {
		try {
			return	unmarshallWithJAXB(file, clazz, JAXBContext.newInstance(clazz)); 
		} catch (JAXBException ex) {
			IStatus s = new Status(IStatus.WARNING, "kul.cs.liir.muse.amuse", "Could not create jaxb context", ex);
			throw new CoreException(s);
			
		}
	}
	
	public static <T> T unmarshallWithJAXB(IFile file, Class<T> clazz, JAXBContext context) throws CoreException {
		try {
			return	unmarshallWithJAXB(file, clazz, context.createUnmarshaller()); 
		} catch (JAXBException ex) {
			IStatus s = new Status(IStatus.WARNING, "kul.cs.liir.muse.amuse", "Could not create jaxb unmarshaller", ex);
			throw new CoreException(s);
		}
	}
	
	public static <T> T unmarshallWithJAXB(IFile file, Class<T> clazz, Unmarshaller unmarshaller) throws CoreException {
		try (InputStream contents = file.getContents()) {
			Object result = unmarshaller.unmarshal(contents);
			// A result of another type, for example a JAXBElement wrapper, is rejected with a
			// warning status rather than cast.
			if (clazz.isAssignableFrom(result.getClass())) {
				return clazz.cast(result);
			} else {
				IStatus s = new Status(IStatus.WARNING, "kul.cs.liir.muse.amuse", "Returned class is of incorrect type");
				throw new CoreException(s);
			}
		} catch (JAXBException ex) {
			IStatus s = new Status(IStatus.WARNING, "kul.cs.liir.muse.amuse", "Could not create jaxb context", ex);
			throw new CoreException(s);
		} catch (IOException ex) {
			IStatus s = new Status(IStatus.WARNING, "kul.cs.liir.muse.amuse", "Could not close " + file.getName(), ex);
			throw new CoreException(s);
		}
	}
	
	/**
	 * The context comes from obj's runtime class, not from T.
	 */
	public static <T> void marshallWithJAXB(IFile file, T obj) throws CoreException {
		try {
			marshallWithJAXB(file, obj, JAXBContext.newInstance(obj.getClass()).createMarshaller()); 
		} catch (JAXBException ex) {
			IStatus s = new Status(IStatus.WARNING, "kul.cs.liir.muse.amuse", "Could not create jaxb context", ex);
			throw new CoreException(s);
			
		}
	}

	public static <T> void marshallWithJAXB(IFile file, T obj, JAXBContext context) throws CoreException {
		try {
			marshallWithJAXB(file, obj, context.createMarshaller());
		} catch (JAXBException ex) {
			IStatus s = new Status(IStatus.WARNING, "kul.cs.liir.muse.amuse", "Could not create jaxb marshaller", ex);
			throw new CoreException(s);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> void marshallWithJAXB(IFile file, T obj, Marshaller marshaller) throws CoreException {
		try {
			// Marshalling to memory first means the file is touched only after the whole object
			// has been written out successfully.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			marshaller.marshal(obj, os);
			ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
	
			outputToFile(file, is, null);
		} catch (JAXBException ex) {
			IStatus s = new Status(IStatus.WARNING, "kul.cs.liir.muse.amuse", "Could not create jaxb context", ex);
			throw new CoreException(s);
		}
	}

	/**
	 * An existing file is overwritten without the FORCE flag; otherwise any missing parents are
	 * created and then the file itself.
	 */
	public static void outputToFile(IFile file, InputStream contents, IProgressMonitor monitor) throws CoreException {
		if (file.exists()) {
			file.setContents(contents, IResource.NONE, monitor);
		} else {
			List<IFolder> foldersToCreate = new ArrayList<>();
			IContainer currentParent = file.getParent();
			// Walks upward, collecting missing folders until it reaches an existing container. A
			// missing parent that is not a folder, which can only be the project, ends with an
			// error.
			while (!currentParent.exists()) {
				if (currentParent instanceof IFolder) {
					foldersToCreate.add((IFolder) currentParent);
				} else {
					IStatus s = new Status(IStatus.ERROR, "kul.cs.liir.muse.amuse", "Trying to write to file with non-existent non-folder parent.");
					throw new CoreException(s);
				}
				currentParent = currentParent.getParent();
			}
			// Folders are created from the top down. For target/data/img/x.png with only target
			// present, the list holds img then data, so data is created before img.
			for (int i = foldersToCreate.size() - 1; i >= 0; i--) {
				foldersToCreate.get(i).create(true, true, null);
			}
			file.create(contents, true, monitor);
		}
	}

	/**
	 * Find (and if necessary create) the consoleOut associated with the
	 * specified project.
	 * 
	 * @param project
	 *            The project
	 * @return Console The console
	 */
	public static MessageConsole findConsole(IProject project) {
		// Consoles are matched by this name, so one console serves each project name, and any
		// console found under it is assumed to be a MessageConsole.
		String name = project.getName() + " - aMUSE";
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager conMan = plugin.getConsoleManager();
		IConsole[] existing = conMan.getConsoles();
		for (int i = 0; i < existing.length; i++)
			if (name.equals(existing[i].getName()))
				return (MessageConsole) existing[i];
		// consoleOut doesn't exist - create it.
		MessageConsole myConsole = new MessageConsole(name, null);
		conMan.addConsoles(new IConsole[] { myConsole });
		return myConsole;
	}
	
}
