/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the aMUSE plug-in:
 * only the members the plug-in uses.
 */
package org.eclipse.zest.layouts;

/** Style bits given to a layout algorithm when it is made. */
public interface LayoutStyles {
	/** No special behaviour. */
	int NONE = 0;
}
