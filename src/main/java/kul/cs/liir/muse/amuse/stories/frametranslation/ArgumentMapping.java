package kul.cs.liir.muse.amuse.stories.frametranslation;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * One rule mapping a PropBank frame argument to a named action argument, read from XML attributes.
 */
public class ArgumentMapping {
    /** PropBank role name of the frame argument. */
    @XmlAttribute(name="frameArgument", required=true)
    private String frameArgument;
    /** Action argument name (any string). */
    @XmlAttribute(name="actionArgument", required=true)
    private String actionArgument;
    /**
     * True if the argument is required for action to make sense, in which case argument fill
     * failure will cause action creation failure when processing a frame.
     */
    @XmlAttribute(name="required", required=false)
    private boolean required;

    public String getFrameArgument() {
        return frameArgument;
    }

    public void setFrameArgument(String frameArgument) {
        this.frameArgument = frameArgument;
    }

    public String getActionArgument() {
        return actionArgument;
    }

    public void setActionArgument(String actionArgument) {
        this.actionArgument = actionArgument;
    }

    /**
     * Defaults to false when the attribute is absent, so missing arguments are then simply left
     * out of the action.
     */
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
