/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and what those need.
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.zest.core.widgets.Graph;

/** A viewer showing a {@link Graph}, whose zoom {@link ZoomContributionViewItem} changes. */
public abstract class AbstractZoomableViewer extends StructuredViewer {
	public abstract Graph getGraphControl();
}
