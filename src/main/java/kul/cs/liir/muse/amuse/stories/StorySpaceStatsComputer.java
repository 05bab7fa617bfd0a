package kul.cs.liir.muse.amuse.stories;

import java.util.HashMap;
import java.util.Map;

import kul.cs.liir.muse.amuse.frontend.jaxb.Story;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;

/**
 * Summarises the branching shape of the finalized story graph.
 */
public class StorySpaceStatsComputer {

    public Map<String, Number> getStats(StorySpace storySpace) {
        Story story = storySpace.getStory();
        // The start node that StoryFinalizer generates for merged stories has no original story;
        // it is subtracted here and left out by the loop below. With three story nodes plus that
        // start node this gives 3.
        StoryNode generatedStartNode = null;
        if (story.getStartNodes().size() == 1) {
            StoryNode startNode = story.getStartNodes().get(0).getNode();
            if (startNode.getOriginalStoryId().isEmpty()) {
                generatedStartNode = startNode;
            }
        }
        int totalNodes = story.getNodes().size() - (generatedStartNode != null ? 1 : 0);
        int nodesWithoutChoice = 0, totalBranches = 0, maxBranches = 0;
        for (StoryNode node : story.getNodes()) {
            // The generated start node is left out of the branch counts, which is why the node
            // total above is one less.
            if (node == generatedStartNode) {
                continue;
            }
            int branches = node.getNextNodes().size();
            if (branches <= 1) {
                nodesWithoutChoice++;
            }
            totalBranches += branches;
            maxBranches = Math.max(maxBranches, branches);
        }
        Map<String, Number> stats = new HashMap<>();
        stats.put("totalNodes", totalNodes);
        // Float division: 7 branches over 4 nodes gives 1.75; with no nodes besides the start node
        // this divides by zero and gives NaN or infinity.
        stats.put("avgBranches", (float) totalBranches / totalNodes);
        stats.put("maxBranches", maxBranches);
        stats.put("nodesWithoutChoice", nodesWithoutChoice);
        return stats;
    }
}
