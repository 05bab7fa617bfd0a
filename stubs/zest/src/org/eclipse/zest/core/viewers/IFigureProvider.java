/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and what those need.
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.draw2d.IFigure;

/** Label provider part giving a custom figure for an element, or null for the default look. */
public interface IFigureProvider {
	IFigure getFigure(Object element);
}
