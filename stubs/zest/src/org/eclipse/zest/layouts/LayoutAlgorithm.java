/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the aMUSE plug-in:
 * only the members the plug-in uses.
 */
package org.eclipse.zest.layouts;

import org.eclipse.zest.core.widgets.Graph;

/** Places the nodes of a graph; run by {@link Graph#applyLayout()}. */
public interface LayoutAlgorithm {
	/**
	 * Sets the location of the graph's nodes.
	 *
	 * @param graph the graph whose nodes ({@link Graph#getNodes()}) are moved
	 * @param width width of the visible room, in graph coordinates
	 * @param height height of the visible room, in graph coordinates
	 */
	void applyLayout(Graph graph, double width, double height);
}
