/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and what those need.
 */
package org.eclipse.zest.core.widgets;

/**
 * A line from a source node to a destination node on a {@link Graph}. Connection style bits: 2
 * draws an arrow head at the destination, 4 a dashed line, 8 a dotted line.
 */
public class GraphConnection extends GraphItem {
	static final int DIRECTED = 2;
	static final int DASHED = 4;
	static final int DOTTED = 8;

	private final GraphNode source;
	private final GraphNode destination;
	int connectionStyle;

	public GraphConnection(Graph graph, int style, GraphNode source, GraphNode destination) {
		super(graph, style);
		this.source = source;
		this.destination = destination;
		graph.add(this);
	}

	public GraphNode getSource() {
		checkWidget();
		return source;
	}

	public GraphNode getDestination() {
		checkWidget();
		return destination;
	}

	public void setConnectionStyle(int connectionStyle) {
		checkWidget();
		this.connectionStyle = connectionStyle;
		graph.redraw();
	}
}
