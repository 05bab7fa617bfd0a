/**
 * Makes JAXB bind fields directly throughout this package instead of using getters and setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package kul.cs.liir.muse.amuse.frontend.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
