package kul.cs.liir.muse.amuse.jaxb;

/**
 * Anything found in a sentence: a token, an entity mention or a frame.
 */
public interface ISentenceElement {

}
