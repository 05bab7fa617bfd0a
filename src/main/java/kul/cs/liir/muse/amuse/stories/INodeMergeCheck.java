package kul.cs.liir.muse.amuse.stories;

import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;

/**
 * Decides if two story nodes are similar enough to be merged; implementations need not look at
 * node order.
 */
public interface INodeMergeCheck {
	
	/**
	 * Determine whether two story nodes should be merged.
	 */
	public boolean shouldMerge(StoryNode a, StoryNode b);

}
