package kul.cs.liir.muse.amuse.jaxb;

/**
 * Reads Penn Treebank part of speech tags.
 */
public final class PartOfSpeech {

	/**
	 * Holds only static helpers, so it cannot be instantiated.
	 */
	private PartOfSpeech() {
	}

	/** VB, VBD, VBG, VBN, VBP and VBZ. */
	public static boolean isVerb(String partOfSpeech) {
		// Prefix test: any tag starting with VB counts, and null never does.
		return partOfSpeech != null && partOfSpeech.startsWith("VB");
	}

	/** NN, NNS, NNP and NNPS. */
	public static boolean isNoun(String partOfSpeech) {
		return partOfSpeech != null && partOfSpeech.startsWith("NN");
	}
}
