/*
 * Links the linear stories held in a StorySpace into the final story graph by choosing its entry
 * points. In single-start mode it adds one generated start node whose next nodes are the first
 * node of each linear story. Otherwise each linear story's first node becomes its own start node,
 * labelled with that node's original story ID. Empty linear stories are skipped in both modes.
 */
package kul.cs.liir.muse.amuse.stories;

import java.util.List;

import kul.cs.liir.muse.amuse.frontend.jaxb.StartNode;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;

public class StoryFinalizer {

    /** Links the stories together into a (potentially very interconnected) story graph. */
    public void finalizeStory(StorySpace storySpace, boolean singleStartNode) {
        if (singleStartNode) {
            // Single start node implementation.
            StoryNode startNode = new StoryNode();
            // The ID comes from the story space's shared node counter, so it cannot clash with IDs
            // handed out for other nodes.
            startNode.setId(storySpace.getNextNodeId());
            startNode.setText("Once upon a time...");
            storySpace.getStory().addNode(startNode);
            storySpace.getStory().addStartNode(new StartNode(startNode, "Default"));
            for (List<StoryNode> linearStory : storySpace.getLinearStories()) {
                if (!linearStory.isEmpty()) {
                    startNode.addNextNode(linearStory.get(0));
                }
            }
        } else {
            // Different start node for each story.
            for (List<StoryNode> linearStory : storySpace.getLinearStories()) {
                if (!linearStory.isEmpty()) {
                    storySpace.getStory().addStartNode(new StartNode(linearStory.get(0),
                            linearStory.get(0).getOriginalStoryId()));
                }
            }
        }
    }
}
