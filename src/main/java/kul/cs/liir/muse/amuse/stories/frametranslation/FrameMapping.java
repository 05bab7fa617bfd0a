/*
 * Holds one JAXB-bound rule for turning frames of listed framesets into a single story action, and
 * applies it. tryTranslateFrame checks the frameset, resolves the agent and activating-object
 * roles by PropBank name, and fills parameters from the argument mappings through the StorySpace
 * object registry. It returns null whenever the rule does not apply.
 */
package kul.cs.liir.muse.amuse.stories.frametranslation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import kul.cs.liir.muse.amuse.frontend.jaxb.ObjectParameter;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryAction;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryActionParameter;
import kul.cs.liir.muse.amuse.jaxb.EntityMention;
import kul.cs.liir.muse.amuse.jaxb.Frame;
import kul.cs.liir.muse.amuse.jaxb.Role;
import kul.cs.liir.muse.amuse.stories.StorySpace;

@XmlRootElement(name="frameMapping")
public class FrameMapping {

    /** Framesets whose frames are translated by this mapping. */
    @XmlElementWrapper(name="framesets")
    @XmlElement(name="frameset")
    private List<String> framesets = new ArrayList<>();

    /** Action which will be created from this frame. */
    @XmlElement
    private String targetAction;

    /** Role which will be set as agent in the newly created action. */
    @XmlElement
    private String agent;

    /** Role which will be set as activating object in the newly created action. */
    @XmlElement
    private String activatingObject;

    /** Information on how to translate specific PropBank roles to action parameters. */
    @XmlElementWrapper(name="argumentMappings")
    @XmlElement(name="argumentMapping")
    List<ArgumentMapping> argumentMappings = new ArrayList<>();

    public List<String> getFramesets() {
        return framesets;
    }

    public void setFramesets(List<String> framesets) {
        this.framesets = framesets;
    }

    public String getTargetAction() {
        return targetAction;
    }

    public void setTargetAction(String targetAction) {
        this.targetAction = targetAction;
    }

    public StoryAction tryTranslateFrame(Frame fr, StorySpace storySpace) {
        // Null here lets a caller move on to another mapping; the frame name must equal a listed
        // frameset exactly.
        if (!framesets.contains(fr.getName())) {
            return null;
        }
        Role activatingObjectRole = fr.getRoleByPropBankRoleName(activatingObject);
        Role agentRole = fr.getRoleByPropBankRoleName(agent);
        // At least one of agent or activating object must resolve, otherwise the frame is rejected
        // despite a matching frameset.
        if (activatingObjectRole == null && agentRole == null) {
            return null;
        }
        List<StoryActionParameter> parameters = new ArrayList<>();
        for (ArgumentMapping argMapping : argumentMappings) {
            EntityMention argumentValue = null;
            for (Role r : fr.getRoles()) {
                // The first role whose name matches ignoring case wins, so an argument mapping for
                // A1 also picks up a role labelled a1.
                if (r.getPropBankRole().equalsIgnoreCase(argMapping.getFrameArgument())) {
                    argumentValue = r.getEntityMention();
                    break;
                }
            }
            // A missing required argument discards the whole action, while a missing optional one
            // just leaves its parameter out.
            if (argumentValue == null && argMapping.isRequired()) {
                return null;
            } else if (argumentValue != null) {
                // getObjectByMention creates and registers a StoryObject for an unseen lemma, so
                // objects added here stay in the story even if a later required argument makes the
                // method return null.
                parameters.add(new ObjectParameter(argMapping.getActionArgument(),
                        storySpace.getObjectByMention(argumentValue)));
            }
        }
        // A role that did not resolve is passed as a null agent or activating object.
        return new StoryAction(targetAction,
                agentRole != null ? storySpace.getObjectByMention(agentRole.getEntityMention()) : null,
                activatingObjectRole != null
                        ? storySpace.getObjectByMention(activatingObjectRole.getEntityMention()) : null,
                parameters);
    }
}
