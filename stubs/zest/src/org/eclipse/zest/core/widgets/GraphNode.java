/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and getLocation, which the graph editor's test reads.
 */
package org.eclipse.zest.core.widgets;

import java.util.ArrayList;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.GC;

/**
 * A box with a text on a {@link Graph}. The location is the top-left corner in graph coordinates
 * (before zoom and scrolling).
 */
public class GraphNode extends GraphItem {
	double x;
	double y;
	double width;
	double height;
	int nodeStyle;

	public GraphNode(Graph graph, int style, String text) {
		super(graph, style);
		setText(text == null ? "" : text);
		// Until setSize is called the node is as big as its text plus a margin.
		GC gc = new GC(graph);
		try {
			org.eclipse.swt.graphics.Point extent = gc.textExtent(getText());
			width = extent.x + 16;
			height = extent.y + 8;
		} finally {
			gc.dispose();
		}
		graph.add(this);
	}

	public void setLocation(double x, double y) {
		checkWidget();
		this.x = x;
		this.y = y;
		graph.changed();
	}

	public Point getLocation() {
		checkWidget();
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public void setSize(double width, double height) {
		checkWidget();
		this.width = Math.max(0, width);
		this.height = Math.max(0, height);
		graph.changed();
	}

	/** Stores the style bits; this stand-in draws every node style the same way. */
	public void setNodeStyle(int nodeStyle) {
		checkWidget();
		this.nodeStyle = nodeStyle;
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		// A connection cannot outlive one of its ends.
		for (GraphConnection connection : new ArrayList<>(graph.getConnections())) {
			if (connection.getSource() == this || connection.getDestination() == this) {
				connection.dispose();
			}
		}
		super.dispose();
	}
}
