/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and what those need.
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.zest.core.widgets.Graph;

/**
 * Menu contribution "Zoom" with a sub-menu of zoom levels and "Fit", applied to the graph of the
 * part's zoomable viewer.
 */
public class ZoomContributionViewItem extends ContributionItem {
	private static final double[] ZOOMS = { 0.25, 0.5, 0.75, 1, 1.5, 2, 4 };

	private final IZoomableWorkbenchPart part;

	public ZoomContributionViewItem(IZoomableWorkbenchPart part) {
		this.part = part;
	}

	@Override
	public void fill(Menu menu, int index) {
		MenuItem[] cascade = { createItems(menu, index) };
		if (getParent() == null) {
			// Filled straight into a menu (not through a menu manager): a menu manager owning
			// that menu drops unknown items when it updates, so they are made again on show.
			menu.addListener(SWT.Show, e -> {
				if (cascade[0].isDisposed()) {
					cascade[0] = createItems(menu, Math.min(index, menu.getItemCount()));
				}
			});
		}
	}

	private MenuItem createItems(Menu menu, int index) {
		MenuItem cascade = index >= 0 ? new MenuItem(menu, SWT.CASCADE, index) : new MenuItem(menu, SWT.CASCADE);
		cascade.setText("Zoom");
		Menu zoomMenu = new Menu(cascade);
		cascade.setMenu(zoomMenu);
		MenuItem[] zoomItems = new MenuItem[ZOOMS.length];
		for (int i = 0; i < ZOOMS.length; i++) {
			double zoom = ZOOMS[i];
			zoomItems[i] = new MenuItem(zoomMenu, SWT.RADIO);
			zoomItems[i].setText(Math.round(zoom * 100) + "%");
			zoomItems[i].addListener(SWT.Selection, e -> {
				if (((MenuItem) e.widget).getSelection() && graph() != null) {
					graph().setZoom(zoom);
				}
			});
		}
		new MenuItem(zoomMenu, SWT.SEPARATOR);
		MenuItem fit = new MenuItem(zoomMenu, SWT.PUSH);
		fit.setText("Fit");
		fit.addListener(SWT.Selection, e -> {
			if (graph() != null) {
				graph().zoomToFit();
			}
		});
		zoomMenu.addListener(SWT.Show, e -> {
			Graph graph = graph();
			for (int i = 0; i < ZOOMS.length; i++) {
				zoomItems[i].setEnabled(graph != null);
				zoomItems[i].setSelection(graph != null && Math.abs(graph.getZoom() - ZOOMS[i]) < 1e-6);
			}
			fit.setEnabled(graph != null);
		});
		return cascade;
	}

	/** The graph to zoom, or null when the part shows none. */
	private Graph graph() {
		AbstractZoomableViewer viewer = part.getZoomableViewer();
		Graph graph = viewer == null ? null : viewer.getGraphControl();
		return graph == null || graph.isDisposed() ? null : graph;
	}
}
