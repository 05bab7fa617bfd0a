/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and what those need.
 */
package org.eclipse.zest.core.widgets;

import org.eclipse.swt.widgets.Item;

/**
 * Something drawn on a {@link Graph}: a node or a connection. It is an SWT item, so it can be the
 * item of a selection event and carries data and text.
 */
public abstract class GraphItem extends Item {
	final Graph graph;
	boolean highlighted;

	GraphItem(Graph graph, int style) {
		super(graph, style);
		this.graph = graph;
	}

	@Override
	protected void checkSubclass() {
		// Items of this library live outside the org.eclipse.swt packages on purpose.
	}

	/** Draws the item in its highlight colour until {@link #unhighlight()}. */
	public void highlight() {
		checkWidget();
		if (!highlighted) {
			highlighted = true;
			graph.redraw();
		}
	}

	/** Draws the item in its normal colour again. */
	public void unhighlight() {
		checkWidget();
		if (highlighted) {
			highlighted = false;
			graph.redraw();
		}
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		graph.remove(this);
		super.dispose();
	}
}
