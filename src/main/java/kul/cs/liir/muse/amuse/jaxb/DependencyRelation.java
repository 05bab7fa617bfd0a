package kul.cs.liir.muse.amuse.jaxb;

import javax.xml.bind.annotation.XmlEnum;

/**
 * CoNLL 2008 dependency relations of a token to its head.
 */
@XmlEnum
public enum DependencyRelation {
	/**
	 * Constant names must equal the deprel attribute values, since XmlEnum maps by name.
	 */
	ROOT, SBJ, OBJ, PRD, NMOD, PMOD, AMOD, ADV, TMP, LOC, DIR, MNR, PRP, EXT, VC, IM, OPRD, LGS,
	DTV, COORD, CONJ, APPO, TITLE, NAME, POSTHON, SUFFIX, HYPH, PRN, PRT, P, DEP
}
