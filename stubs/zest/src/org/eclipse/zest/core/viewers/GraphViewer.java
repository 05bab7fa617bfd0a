/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and what those need.
 */
package org.eclipse.zest.core.viewers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphNode;

/**
 * JFace viewer over a {@link Graph} whose nodes are filled in by the caller. Its selection is the
 * data of the selected nodes. The graph control can be replaced with {@link #setControl(Graph)}.
 */
public class GraphViewer extends AbstractZoomableViewer {
	private Graph graph;

	public GraphViewer(Composite composite, int style) {
		setControl(new Graph(composite, style));
	}

	@Override
	public Graph getGraphControl() {
		return graph;
	}

	@Override
	public Control getControl() {
		return graph;
	}

	/** Shows the given graph from now on; the caller disposes the previous one. */
	public void setControl(Graph graph) {
		this.graph = graph;
		hookControl(graph);
		// The graph may be added to a parent that is already laid out.
		graph.getParent().layout(true);
	}

	/** No layout algorithm is ever set: the nodes stay where the caller placed them. */
	public void applyLayout() {
	}

	@Override
	protected void handleDispose(DisposeEvent event) {
		// A graph replaced through setControl must not tear the viewer down: only when no live
		// graph follows (the part closed) are providers and listeners released.
		Display display = event.display;
		if (display != null && !display.isDisposed()) {
			display.asyncExec(() -> {
				if (graph == null || graph.isDisposed()) {
					super.handleDispose(event);
				}
			});
		}
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		return equals(element, getRoot()) ? graph : null;
	}

	@Override
	protected Widget doFindItem(Object element) {
		for (GraphNode node : graph.getNodes()) {
			if (equals(element, node.getData())) {
				return node;
			}
		}
		return null;
	}

	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
		// Nodes are made and labelled by the caller, not from providers.
	}

	@Override
	protected List<Object> getSelectionFromWidget() {
		List<Object> elements = new ArrayList<>();
		if (graph != null && !graph.isDisposed()) {
			for (GraphNode node : graph.getSelection()) {
				if (node.getData() != null) {
					elements.add(node.getData());
				}
			}
		}
		return elements;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected void setSelectionToWidget(List elements, boolean reveal) {
		List<GraphNode> nodes = new ArrayList<>();
		if (elements != null) {
			for (Object element : elements) {
				Widget item = doFindItem(element);
				if (item instanceof GraphNode) {
					nodes.add((GraphNode) item);
				}
			}
		}
		graph.setSelection(nodes.toArray(new GraphNode[0]));
	}

	@Override
	protected void internalRefresh(Object element) {
		graph.redraw();
	}

	@Override
	public void reveal(Object element) {
		// Not needed by the plug-in: nodes are not scrolled into view.
	}
}
