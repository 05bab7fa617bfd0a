/*
 * Decides whether to merge two story nodes by counting the story objects that both of them
 * mention.
 */
package kul.cs.liir.muse.amuse.stories;

import java.util.HashSet;
import java.util.Set;

import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryObject;

public class MentionedObjectsOverlapMergeCheck implements INodeMergeCheck {

	private int threshold;
	
	public MentionedObjectsOverlapMergeCheck(int threshold) {
		this.threshold = threshold;
	}
	
	@Override
	public boolean shouldMerge(StoryNode a, StoryNode b) {
		// The overlap is computed on a new set, so neither node's list changes. A merge needs
		// strictly more shared objects than the threshold; for example, threshold 1 needs at least
		// 2.
		Set<StoryObject> tmp = new HashSet<>(a.getMentionedObjects());
		tmp.retainAll(b.getMentionedObjects());
		if (tmp.size() > threshold) {
			return true;
		} else return false;
	}

}
