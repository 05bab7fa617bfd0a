/*
 * Feeds a Zest graph viewer from a Story. getElements turns a Story input into the array of its
 * nodes, and getConnectedTo returns each StoryNode's next nodes as the targets of its outgoing
 * edges. Any other input gives an empty array, and any other entity gives null.
 */
package kul.cs.liir.muse.amuse.plugin.editors;

import kul.cs.liir.muse.amuse.frontend.jaxb.Story;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.zest.core.viewers.IGraphEntityContentProvider;

public class StorySpaceGraphProvider implements IGraphEntityContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Story) {
			Story story = (Story) inputElement;
			return story.getNodes().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object[] getConnectedTo(Object entity) {
		if (entity instanceof StoryNode) {
			StoryNode storyNode = (StoryNode) entity;
			return storyNode.getNextNodes().toArray();
		}
		return null;
	}

}
