/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the aMUSE plug-in:
 * only the members the plug-in uses.
 */
package org.eclipse.zest.core.viewers;

/** A workbench part whose viewer {@link ZoomContributionViewItem} zooms. */
public interface IZoomableWorkbenchPart {
	AbstractZoomableViewer getZoomableViewer();
}
