package kul.cs.liir.muse.amuse.stories;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;

/**
 * Story clusterer
 * 
 * Determines merges the child nodes of all parent nodes with similar preceding text
 * when applicable. This is to ensure that the user can take a branch in a certain story,
 * and will be able to go to another part that happens after the actions just performed,
 * even if those actions were not originally part of the original story at all - further helps
 * ensuring the story can 'go on' forever.
 *
 */
public class StoryClusterer {

	private INodeMergeCheck mergeCheck;
	
	public StoryClusterer(INodeMergeCheck mergeCheck) {
		this.mergeCheck = mergeCheck;
	}
	
	/**
	 * New successors are collected first and added at the end, so merges found earlier do not
	 * change later checks.
	 */
	public void clusterStorySpace(StorySpace space) {
		List<Set<StoryNode>> nextNodesToAdd = new ArrayList<>();
		List<StoryNode> nodeList = space.getStory().getNodes();
		// One pending set per node index, parallel to the node list.
		for (int nodeIndex = 0; nodeIndex < nodeList.size(); nodeIndex++)
			nextNodesToAdd.add(new HashSet<StoryNode>());
		
		// loop over all nodes and (using the nextNodesToAdd structure) merge
		for (int nodeIndex = 0; nodeIndex < nodeList.size(); nodeIndex++) {
			StoryNode a = nodeList.get(nodeIndex);
			// skip end nodes
			if (a.getNextNodes().isEmpty())
				continue;
			// Each unordered pair is checked once; both sides get the other's successors.
			for (int otherNodeIndex = nodeIndex+1; otherNodeIndex < nodeList.size(); otherNodeIndex++) {
				StoryNode b = nodeList.get(otherNodeIndex);
				if (b.getNextNodes().isEmpty())
					continue;
				// don't merge with actions from the same story
				if (a.getOriginalStoryId().equals(b.getOriginalStoryId()))
					continue;
				if (mergeCheck.shouldMerge(a, b)) {
					// at this point, we have decided to merge a and b
					nextNodesToAdd.get(nodeIndex).addAll(b.getNextNodes());
					nextNodesToAdd.get(otherNodeIndex).addAll(a.getNextNodes());
				}
			}
		}			
		
		// now add to all individual nodes
		for (int nodeIndex = 0; nodeIndex < nodeList.size(); nodeIndex++)
			for (StoryNode nodeToAdd : nextNodesToAdd.get(nodeIndex))
				nodeList.get(nodeIndex).addNextNode(nodeToAdd);

	}
	
}
