/*
 * Small stand-in for the Zest graph library (not the real Zest), written for the plug-in: only
 * the members that the plug-in's code calls, and what those need.
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content of a graph given as entities ({@link #getElements(Object)}) and, for each entity, the
 * entities it has a connection to.
 */
public interface IGraphEntityContentProvider extends IStructuredContentProvider {
	Object[] getConnectedTo(Object entity);
}
