/*
 * Gives labels and styles for drawing StoryNodes in a Zest graph. A node's text is its label. A
 * node with no previous nodes is a start node and gets a black border, and one with no next nodes
 * is an end node and gets a dark red border. Both kinds are 2 pixels wide on white. Connection
 * style depends on whether both ends share an original story ID. Most other style methods return
 * null or -1, leaving those choices to the viewer.
 */
package kul.cs.liir.muse.amuse.plugin.editors;

import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.widgets.Display;
import org.eclipse.zest.core.viewers.IEntityConnectionStyleProvider;
import org.eclipse.zest.core.viewers.IEntityStyleProvider;
import org.eclipse.zest.core.viewers.IFigureProvider;

public class StorySpaceLabelProvider extends LabelProvider
		implements IEntityConnectionStyleProvider, IEntityStyleProvider, IFigureProvider {

	Color startNodeBorderColor;
	Color startNodeBackgroundColor;
	Color endNodeBorderColor;
	Color endNodeBackgroundColor;

	public StorySpaceLabelProvider() {
		// Display.getCurrent() is null off the UI thread, so this constructor must run on the UI
		// thread.
		Device device = Display.getCurrent();
		startNodeBorderColor = device.getSystemColor(SWT.COLOR_BLACK);
		startNodeBackgroundColor = device.getSystemColor(SWT.COLOR_WHITE);
		endNodeBorderColor = device.getSystemColor(SWT.COLOR_DARK_RED);
		endNodeBackgroundColor = device.getSystemColor(SWT.COLOR_WHITE);
	}

	@Override public void dispose() {
		super.dispose();
	}

	private boolean isEntityStartNode(Object entity) {
		// The cast assumes every entity handed in is a StoryNode, so any other entity throws
		// ClassCastException.
		StoryNode node = (StoryNode) entity;
		if (node.getPreviousNodes().isEmpty()) {
			return true;
		}
		return false;
	}

	private boolean isEntityEndNode(Object entity) {
		StoryNode node = (StoryNode) entity;
		if (node.getNextNodes().isEmpty()) {
			return true;
		}
		return false;
	}

	@Override public String getText(Object element) {
		if (element instanceof StoryNode) {
			return ((StoryNode) element).getText();
		} else {
			return super.getText(element);
		}
	}

	@Override
	public int getConnectionStyle(Object src, Object dest) {
		// Bit 2 is always set, and one of 4 or 8 is added. For example, two nodes from story "A"
		// give 2|4 = 6, while nodes from "A" and "B" give 2|8 = 10.
		int value = 2;
		StoryNode srcNode = (StoryNode) src;
		StoryNode destNode = (StoryNode) dest;
		// Connections within the same original story are drawn differently from those across stories
		if (srcNode.getOriginalStoryId().equals(destNode.getOriginalStoryId())) {
			value |= 4;
		} else {
			value |= 8;
		}
		return value;
	}

	@Override
	public Color getColor(Object src, Object dest) {
		return null;
	}

	@Override
	public Color getHighlightColor(Object src, Object dest) {
		return null;
	}

	@Override
	public int getLineWidth(Object src, Object dest) {
		return -1;
	}

	@Override
	public IFigure getTooltip(Object entity) {
		return null;
	}

	@Override
	public Color getNodeHighlightColor(Object entity) {
		return null;
	}

	@Override
	public Color getBorderColor(Object entity) {
		// Start is checked before end, so a node with no links either way is styled as a start
		// node.
		if (isEntityStartNode(entity)) {
			return startNodeBorderColor;
		}

		if (isEntityEndNode(entity)) {
			return endNodeBorderColor;
		}
		return null;
	}

	@Override
	public Color getBorderHighlightColor(Object entity) {
		return null;
	}

	@Override
	public int getBorderWidth(Object entity) {
		// Start and end nodes share a width of 2. All other nodes return -1.
		if (isEntityStartNode(entity)) {
			return 2;
		}
		if (isEntityEndNode(entity)) {
			return 2;
		}
		return -1;
	}

	@Override
	public Color getBackgroundColour(Object entity) {
		if (isEntityStartNode(entity)) {
			return startNodeBackgroundColor;
		}
		if (isEntityEndNode(entity)) {
			return endNodeBackgroundColor;
		}
		return null;
	}

	@Override
	public Color getForegroundColour(Object entity) {
		return null;
	}

	@Override
	public boolean fisheyeNode(Object entity) {
		return true;
	}

	@Override
	public IFigure getFigure(Object element) {
		return null;
	}

}
