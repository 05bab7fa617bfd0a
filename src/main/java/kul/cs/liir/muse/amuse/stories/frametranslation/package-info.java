/**
 * Makes JAXB bind this package's classes through their fields directly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package kul.cs.liir.muse.amuse.stories.frametranslation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
