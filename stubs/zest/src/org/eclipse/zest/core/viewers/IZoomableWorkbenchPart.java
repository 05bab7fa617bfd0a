/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and what those need.
 */
package org.eclipse.zest.core.viewers;

/** A workbench part whose viewer {@link ZoomContributionViewItem} zooms. */
public interface IZoomableWorkbenchPart {
	AbstractZoomableViewer getZoomableViewer();
}
