/*
 * Rejects every pair of nodes, so a StoryClusterer given this check adds no next-node links.
 */
package kul.cs.liir.muse.amuse.stories;

import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;

public class NoMergeCheck implements INodeMergeCheck {

	@Override
	public boolean shouldMerge(StoryNode a, StoryNode b) {
		return false;
	}

}
