/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and what those need.
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Color;

/**
 * Label provider part styling the node of an entity. A null colour or a width of -1 means the
 * default.
 */
public interface IEntityStyleProvider {
	Color getNodeHighlightColor(Object entity);

	Color getBorderColor(Object entity);

	Color getBorderHighlightColor(Object entity);

	int getBorderWidth(Object entity);

	Color getBackgroundColour(Object entity);

	Color getForegroundColour(Object entity);

	IFigure getTooltip(Object entity);

	boolean fisheyeNode(Object entity);
}
