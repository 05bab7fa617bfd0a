/**
 * JAXB model of the analysis that the MUSE web service returns for a story: a text of sentences,
 * each holding its tokens, entity mentions and semantic frames. Elements refer to each other by
 * XML id. Every class binds its fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package kul.cs.liir.muse.amuse.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
