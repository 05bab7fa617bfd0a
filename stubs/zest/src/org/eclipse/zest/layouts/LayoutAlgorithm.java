/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and what those need.
 */
package org.eclipse.zest.layouts;

/** An algorithm that places the nodes of a graph; this stand-in runs none. */
public interface LayoutAlgorithm {
}
