/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and what those need.
 */
package org.eclipse.zest.layouts;

/** Style bits given to a layout algorithm when it is made. */
public interface LayoutStyles {
	/** No special behaviour. */
	int NONE = 0;
}
