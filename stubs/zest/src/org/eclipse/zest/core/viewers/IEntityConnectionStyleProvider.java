/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and what those need.
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.swt.graphics.Color;

/**
 * Label provider part styling the connection between two entities. A null colour or a width of -1
 * means the default.
 */
public interface IEntityConnectionStyleProvider {
	int getConnectionStyle(Object source, Object destination);

	Color getColor(Object source, Object destination);

	Color getHighlightColor(Object source, Object destination);

	int getLineWidth(Object source, Object destination);
}
