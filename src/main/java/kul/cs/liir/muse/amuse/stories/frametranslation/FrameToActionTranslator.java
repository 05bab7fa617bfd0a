/*
 * Turns semantic frames into story actions. Mappings are either passed in or loaded from XML files
 * in a workspace folder. getActionForFrame tries them in list order and keeps the first non-null
 * result. If none applies, it builds a generic unrecognizedAction from the frame's numbered
 * arguments. The action is then marked negated when the frame has an AM-NEG role, and null means
 * no action could be formed.
 */
package kul.cs.liir.muse.amuse.stories.frametranslation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import kul.cs.liir.muse.amuse.editor.build.BuildHelper;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryAction;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryActionParameter;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryObject;
import kul.cs.liir.muse.amuse.frontend.jaxb.StringParameter;
import kul.cs.liir.muse.amuse.jaxb.Frame;
import kul.cs.liir.muse.amuse.jaxb.Role;
import kul.cs.liir.muse.amuse.stories.StorySpace;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

public class FrameToActionTranslator {

    /** Frame mappings used for translation. */
    List<FrameMapping> frameMappings;

    public static final String NEGATION_ROLE_NAME = "AM-NEG";

    public FrameToActionTranslator(List<FrameMapping> frameMappings) {
        this.frameMappings = frameMappings;
    }

    /** Constructs a frame to action translator that loads the mappings from all files in a folder. */ 
    public static FrameToActionTranslator fromFolder(IFolder folder) throws CoreException {
        try {
            // One unmarshaller is created up front and shared by every file visit.
            final Unmarshaller unmarshaller = JAXBContext.newInstance(FrameMapping.class).createUnmarshaller();
            final List<FrameMapping> mappings = new ArrayList<>();
            // A missing folder yields a translator with no mappings, so every frame goes to the
            // fallback.
            if (folder.exists()) {
                folder.accept(new IResourceVisitor() {
                    @Override
                    public boolean visit(IResource resource) throws CoreException {
                        // Every file is unmarshalled as a FrameMapping whatever its extension, and
                        // returning true makes the visitor descend into subfolders too.
                        if (resource instanceof IFile) {
                            FrameMapping mapping = BuildHelper.unmarshallWithJAXB((IFile) resource,
                                    FrameMapping.class, unmarshaller);
                            mappings.add(mapping);
                        }
                        return true;
                    }
                });
            }
            return new FrameToActionTranslator(mappings);
        } catch (JAXBException ex) {
            // JAXB setup errors become unchecked exceptions, while a CoreException from visiting
            // the folder propagates as declared.
            throw new IllegalStateException("Cannot create unmarshaller", ex);
        }
    }

    protected boolean isFrameNegated(Frame fr) {
        if (fr.getRoleByPropBankRoleName(NEGATION_ROLE_NAME) != null) {
            return true;
        }
        return false;
    }

    /**
     * Translates a Frame instance into a StoryAction instance according to loaded
     * frame mappings.
     */
    public StoryAction getActionForFrame(Frame fr, StorySpace storySpace) {
        StoryAction translation = null;
        // First, let's try using pre-computed mappings.
        for (FrameMapping mapping : frameMappings) {
            translation = mapping.tryTranslateFrame(fr, storySpace);
            if (translation != null) {
                break;
            }
        }
        // Let's try a fallback translation if possible.
        if (translation == null) {
            translation = getFallbackActionForFrame(fr, storySpace);
        }
        if (translation != null) {
            // Negation is applied alike to mapped and fallback actions.
            translation.setNegated(isFrameNegated(fr));
            return translation;
        }
        return null;
    }

    public StoryAction getFallbackActionForFrame(Frame fr, StorySpace storySpace) {
        Role a0Role = fr.getRoleByPropBankRoleName("A0");
        Role a1Role = fr.getRoleByPropBankRoleName("A1");
        Role agentRole = null;
        Role activatingObjectRole = null;
        // A0 becomes the agent only if it has an entity mention; otherwise A1 with a mention is
        // used, and if neither has one the agent stays null.
        if (a0Role != null && a0Role.getEntityMention() != null) {
            agentRole = a0Role;
        } else if (a1Role != null && a1Role.getEntityMention() != null) {
            // No usable A0, use A1 as the agent.
            agentRole = a1Role;
        }
        if (activatingObjectRole == null) {
            // Let's just be fuzzy about the activating object, take the numerically lowest argument.
            int bestRoleAIndex = Integer.MAX_VALUE;
            // Among roles A0 to A9 that have a mention and are not the agent, the lowest index
            // wins. For example, with agent A0 and roles A2 and A1, A1 becomes the activating
            // object.
            for (Role r : fr.getRoles()) {
                if (r != agentRole && r.getEntityMention() != null &&
                        r.getPropBankRole().matches("^A[0-9]$")) {
                    // The regex allows exactly one digit, so this parses to a value from 0 to 9.
                    int roleAIndex = Integer.parseInt(r.getPropBankRole().substring(1));
                    if (roleAIndex < bestRoleAIndex) {
                        bestRoleAIndex = roleAIndex;
                        activatingObjectRole = r;
                    }
                }
            }
        }
        // With no numbered argument carrying a mention, no action is produced.
        if (activatingObjectRole == null && agentRole == null) {
            return null;
        }
        StoryObject agent = null;
        StoryObject activatingObject = null;
        if (agentRole != null) {
            agent = storySpace.getObjectByMention(agentRole.getEntityMention());
        }
        if (activatingObjectRole != null) {
            activatingObject = storySpace.getObjectByMention(activatingObjectRole.getEntityMention());
        }
        List<StoryActionParameter> parameters = new ArrayList<>();
        // The verb parameter holds the surface form of the frame's root token.
        parameters.add(new StringParameter("verb", fr.getRoot().getConllForm()));
        return new StoryAction("unrecognizedAction", agent, activatingObject,
                parameters);
    }
}
