package kul.cs.liir.muse.amuse.frontend.jaxb;

/**
 * A location of the story; the story space does not fill any yet.
 */
public class StoryLocation {
}
