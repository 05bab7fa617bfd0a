/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and what those need.
 */
package org.eclipse.zest.core.widgets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Canvas that draws {@link GraphNode}s and {@link GraphConnection}s. Graph coordinates are shown
 * multiplied by the zoom; scroll bars appear when the graph is bigger than the canvas. A click on a
 * node selects it and sends an {@link SWT#Selection} event whose item is that node.
 */
public class Graph extends Canvas {
	private static final Color NODE_BACKGROUND = new Color(222, 232, 250);
	private static final Color NODE_HIGHLIGHT = new Color(255, 222, 120);
	private static final Color NODE_BORDER = new Color(90, 100, 120);
	private static final Color SELECTION_BORDER = new Color(20, 80, 210);
	private static final Color CONNECTION = new Color(110, 110, 110);
	private static final Color CONNECTION_HIGHLIGHT = new Color(20, 80, 210);
	private static final int ARROW_SIZE = 8;

	private final List<GraphNode> nodes = new ArrayList<>();
	private final List<GraphConnection> connections = new ArrayList<>();
	private final List<GraphNode> selection = new ArrayList<>();
	private double zoom = 1;
	/** Top-left graph coordinate shown at scroll position 0: never right of or below (0, 0). */
	private double originX;
	private double originY;
	private boolean updatingScrollBars;

	public Graph(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED | SWT.H_SCROLL | SWT.V_SCROLL);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		addPaintListener(e -> paint(e.gc));
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.Resize, e -> updateScrollBars());
		getHorizontalBar().addListener(SWT.Selection, e -> redraw());
		getVerticalBar().addListener(SWT.Selection, e -> redraw());
		addListener(SWT.Dispose, e -> {
			List<GraphItem> items = new ArrayList<>(connections);
			items.addAll(nodes);
			nodes.clear();
			connections.clear();
			selection.clear();
			for (GraphItem item : items) {
				item.dispose();
			}
		});
		updateScrollBars();
	}

	/** Nodes in creation order; a read-only view. */
	public List<GraphNode> getNodes() {
		checkWidget();
		return Collections.unmodifiableList(nodes);
	}

	/** Connections in creation order; a read-only view. */
	public List<GraphConnection> getConnections() {
		checkWidget();
		return Collections.unmodifiableList(connections);
	}

	/** Selected nodes; a copy. */
	public List<GraphNode> getSelection() {
		checkWidget();
		return new ArrayList<>(selection);
	}

	/** Selects the given nodes without sending a selection event, like SWT's own setSelection. */
	public void setSelection(GraphNode[] newSelection) {
		checkWidget();
		selection.clear();
		if (newSelection != null) {
			for (GraphNode node : newSelection) {
				if (node != null && !node.isDisposed() && node.graph == this && !selection.contains(node)) {
					selection.add(node);
				}
			}
		}
		redraw();
	}

	/** Selection listeners get a {@link SelectionEvent} whose item is the clicked node, or null. */
	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
		addListener(SWT.DefaultSelection, e -> listener.widgetDefaultSelected(new SelectionEvent(e)));
	}

	/** 1 shows graph coordinates as pixels, 2 twice as big. */
	public void setZoom(double zoom) {
		checkWidget();
		this.zoom = Math.max(0.05, Math.min(20, zoom));
		updateScrollBars();
		redraw();
	}

	public double getZoom() {
		checkWidget();
		return zoom;
	}

	/** Chooses the zoom at which the whole graph fits the canvas. */
	public void zoomToFit() {
		checkWidget();
		Rectangle area = getClientArea();
		double[] bounds = contentBounds();
		double width = bounds[2] - bounds[0];
		double height = bounds[3] - bounds[1];
		if (nodes.isEmpty() || width <= 0 || height <= 0 || area.width <= 0 || area.height <= 0) {
			setZoom(1);
		} else {
			setZoom(Math.min(area.width / width, area.height / height));
		}
	}

	void add(GraphItem item) {
		if (item instanceof GraphNode) {
			nodes.add((GraphNode) item);
		} else {
			connections.add((GraphConnection) item);
		}
		changed();
	}

	void remove(GraphItem item) {
		boolean removed = nodes.remove(item) | connections.remove(item);
		selection.remove(item);
		if (removed) {
			changed();
		}
	}

	/** Called when nodes were added, removed, moved or resized. */
	void changed() {
		if (!isDisposed()) {
			updateScrollBars();
			redraw();
		}
	}

	/** {minX, minY, maxX, maxY} of all nodes together with (0, 0), in graph coordinates. */
	private double[] contentBounds() {
		double[] bounds = { 0, 0, 0, 0 };
		for (GraphNode node : nodes) {
			bounds[0] = Math.min(bounds[0], node.x);
			bounds[1] = Math.min(bounds[1], node.y);
			bounds[2] = Math.max(bounds[2], node.x + node.width);
			bounds[3] = Math.max(bounds[3], node.y + node.height);
		}
		return bounds;
	}

	private void updateScrollBars() {
		if (updatingScrollBars) {
			// Showing or hiding a bar resizes the client area, which comes back here.
			return;
		}
		updatingScrollBars = true;
		try {
			double[] bounds = contentBounds();
			originX = bounds[0];
			originY = bounds[1];
			for (int pass = 0; pass < 2; pass++) {
				Rectangle area = getClientArea();
				updateScrollBar(getHorizontalBar(), (int) Math.ceil((bounds[2] - bounds[0]) * zoom), area.width);
				updateScrollBar(getVerticalBar(), (int) Math.ceil((bounds[3] - bounds[1]) * zoom), area.height);
			}
		} finally {
			updatingScrollBars = false;
		}
	}

	private static void updateScrollBar(ScrollBar bar, int contentSize, int visibleSize) {
		boolean needed = contentSize > visibleSize && visibleSize > 0;
		int maximum = Math.max(1, contentSize);
		int thumb = Math.max(1, Math.min(maximum, visibleSize));
		int selection = needed ? Math.min(bar.getSelection(), maximum - thumb) : 0;
		bar.setValues(selection, 0, maximum, thumb, 20, thumb);
		bar.setVisible(needed);
	}

	private void paint(GC gc) {
		gc.setAntialias(SWT.ON);
		gc.setTextAntialias(SWT.ON);
		Transform transform = new Transform(getDisplay());
		try {
			transform.translate(-getHorizontalBar().getSelection(), -getVerticalBar().getSelection());
			transform.scale((float) zoom, (float) zoom);
			transform.translate((float) -originX, (float) -originY);
			gc.setTransform(transform);
			for (GraphConnection connection : connections) {
				paintConnection(gc, connection);
			}
			for (GraphNode node : nodes) {
				paintNode(gc, node);
			}
			gc.setTransform(null);
		} finally {
			transform.dispose();
		}
	}

	private void paintNode(GC gc, GraphNode node) {
		int x = (int) Math.round(node.x);
		int y = (int) Math.round(node.y);
		int width = (int) Math.round(node.width);
		int height = (int) Math.round(node.height);
		boolean selected = selection.contains(node);
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setBackground(node.highlighted || selected ? NODE_HIGHLIGHT : NODE_BACKGROUND);
		gc.fillRoundRectangle(x, y, width, height, 8, 8);
		gc.setForeground(selected ? SELECTION_BORDER : NODE_BORDER);
		gc.setLineWidth(selected ? 2 : 1);
		gc.drawRoundRectangle(x, y, width, height, 8, 8);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		String text = fit(gc, node.getText(), width - 6);
		org.eclipse.swt.graphics.Point extent = gc.textExtent(text);
		gc.drawText(text, x + (width - extent.x) / 2, y + (height - extent.y) / 2, true);
	}

	/** The text, shortened with "..." when it is wider than the given width. */
	private static String fit(GC gc, String text, int width) {
		if (gc.textExtent(text).x <= width) {
			return text;
		}
		int low = 0;
		int high = text.length();
		while (low < high) {
			int middle = (low + high + 1) / 2;
			if (gc.textExtent(text.substring(0, middle) + "...").x <= width) {
				low = middle;
			} else {
				high = middle - 1;
			}
		}
		return text.substring(0, low) + "...";
	}

	private void paintConnection(GC gc, GraphConnection connection) {
		GraphNode source = connection.getSource();
		GraphNode destination = connection.getDestination();
		if (source == null || destination == null || source.isDisposed() || destination.isDisposed()) {
			return;
		}
		int style = connection.connectionStyle;
		gc.setForeground(connection.highlighted ? CONNECTION_HIGHLIGHT : CONNECTION);
		gc.setBackground(connection.highlighted ? CONNECTION_HIGHLIGHT : CONNECTION);
		gc.setLineWidth(connection.highlighted ? 2 : 1);
		gc.setLineStyle((style & GraphConnection.DOTTED) != 0 ? SWT.LINE_DOT
				: (style & GraphConnection.DASHED) != 0 ? SWT.LINE_DASH : SWT.LINE_SOLID);
		if (source == destination) {
			// A loop is drawn as a small circle on the top-right corner.
			int x = (int) Math.round(source.x + source.width);
			int y = (int) Math.round(source.y);
			gc.drawOval(x - 10, y - 10, 20, 20);
			return;
		}
		double sx = source.x + source.width / 2;
		double sy = source.y + source.height / 2;
		double dx = destination.x + destination.width / 2 - sx;
		double dy = destination.y + destination.height / 2 - sy;
		// The line runs from border to border of the two boxes.
		double start = borderFraction(source, dx, dy);
		double end = 1 - borderFraction(destination, dx, dy);
		if (end <= start) {
			return;
		}
		double x1 = sx + dx * start;
		double y1 = sy + dy * start;
		double x2 = sx + dx * end;
		double y2 = sy + dy * end;
		gc.drawLine((int) Math.round(x1), (int) Math.round(y1), (int) Math.round(x2), (int) Math.round(y2));
		if ((style & GraphConnection.DIRECTED) != 0) {
			double length = Math.hypot(dx, dy);
			double ux = dx / length;
			double uy = dy / length;
			int[] arrow = { (int) Math.round(x2), (int) Math.round(y2),
					(int) Math.round(x2 - ARROW_SIZE * ux - ARROW_SIZE / 2.0 * uy),
					(int) Math.round(y2 - ARROW_SIZE * uy + ARROW_SIZE / 2.0 * ux),
					(int) Math.round(x2 - ARROW_SIZE * ux + ARROW_SIZE / 2.0 * uy),
					(int) Math.round(y2 - ARROW_SIZE * uy - ARROW_SIZE / 2.0 * ux) };
			gc.setLineStyle(SWT.LINE_SOLID);
			gc.fillPolygon(arrow);
		}
	}

	/** Part of (dx, dy), from the node's centre, that lies inside the node's box. */
	private static double borderFraction(GraphNode node, double dx, double dy) {
		double fx = dx == 0 ? Double.MAX_VALUE : node.width / 2 / Math.abs(dx);
		double fy = dy == 0 ? Double.MAX_VALUE : node.height / 2 / Math.abs(dy);
		return Math.min(fx, fy);
	}

	/**
	 * A left click here only selects. Nodes cannot be dragged, unlike in Zest, where a node is
	 * moved by dragging it.
	 */
	private void mouseDown(Event event) {
		if (event.button != 1) {
			return;
		}
		setFocus();
		double x = (event.x + getHorizontalBar().getSelection()) / zoom + originX;
		double y = (event.y + getVerticalBar().getSelection()) / zoom + originY;
		GraphNode hit = null;
		// The last node is painted on top, so it is found first.
		for (int i = nodes.size() - 1; i >= 0 && hit == null; i--) {
			GraphNode node = nodes.get(i);
			if (x >= node.x && x <= node.x + node.width && y >= node.y && y <= node.y + node.height) {
				hit = node;
			}
		}
		if (hit == null && selection.isEmpty()) {
			return;
		}
		setSelection(hit == null ? null : new GraphNode[] { hit });
		Event selectionEvent = new Event();
		selectionEvent.item = hit;
		selectionEvent.x = event.x;
		selectionEvent.y = event.y;
		selectionEvent.stateMask = event.stateMask;
		notifyListeners(SWT.Selection, selectionEvent);
	}
}
