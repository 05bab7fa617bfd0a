/*
 * Builds story spaces by hand and checks three steps. The clusterer links nodes of different
 * stories whose mentioned objects overlap enough. The finalizer adds start nodes. The stats
 * computer leaves the generated start node out of its counts.
 */
package kul.cs.liir.muse.amuse.stories;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import kul.cs.liir.muse.amuse.frontend.jaxb.StartNode;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;

import org.junit.Test;

public class StoryClustererFinalizerTest {

	/**
	 * JUnit makes a new instance for each test method, so each test starts from an empty space.
	 */
	private final StorySpace space = new StorySpace();

	/** A linear story of two nodes; the first mentions the given objects. */
	private StoryNode[] story(String id, String... objects) {
		StoryNode first = new StoryNode(), second = new StoryNode();
		for (StoryNode node : new StoryNode[] { first, second }) {
			// Ids come from the space's counter, so nodes from different calls never share an id.
			node.setId(space.getNextNodeId());
			node.setOriginalStoryId(id);
			space.getStory().addNode(node);
		}
		for (String object : objects) {
			first.addMentionedObject(space.getObjectByLemma(object));
		}
		first.addNextNode(second);
		// Only the first node gets objects and a link, so each second node ends a story without
		// mentions.
		space.addLinearStory(Arrays.asList(first, second));
		return new StoryNode[] { first, second };
	}

	@Test
	public void nodesOfOtherStoriesSharingMoreThanTwoObjectsShareTheirNextNodes() {
		StoryNode[] a = story("a", "dog", "cat", "park");
		StoryNode[] b = story("b", "dog", "cat", "park", "ball");
		StoryNode[] c = story("c", "dog", "cat");
		StoryNode[] sameStory = story("a", "dog", "cat", "park");
		// The threshold is 2, so only overlaps of more than two objects count. a and b share dog,
		// cat and park (3), so each gets the other's next node. c shares only 2 with any story and
		// keeps its own. sameStory also has id "a", so it is joined with b but not with a.
		new StoryClusterer(new MentionedObjectsOverlapMergeCheck(2)).clusterStorySpace(space);

		assertEquals(new HashSet<>(Arrays.asList(a[1], b[1])), a[0].getNextNodes());
		assertEquals(new HashSet<>(Arrays.asList(b[1], a[1], sameStory[1])), b[0].getNextNodes());
		assertEquals(Collections.singleton(c[1]), c[0].getNextNodes());
		assertEquals(Collections.emptySet(), a[1].getNextNodes());
	}

	@Test
	public void singleStartNodeLeadsToEveryStoryOtherwiseOneStartNodePerStory() {
		StoryNode[] a = story("a");
		StoryNode[] b = story("b");
		// An empty linear story is added to show that it yields no start link. The expected 5
		// nodes are the 4 built nodes plus the generated start node.
		space.addLinearStory(Collections.<StoryNode>emptyList());
		new StoryFinalizer().finalizeStory(space, true);

		assertEquals(1, space.getStory().getStartNodes().size());
		StoryNode start = space.getStory().getStartNodes().get(0).getNode();
		assertEquals("Once upon a time...", start.getText());
		assertEquals(new HashSet<>(Arrays.asList(a[0], b[0])), start.getNextNodes());
		assertEquals(5, space.getStory().getNodes().size());

		// The start nodes are cleared so the per-story run is counted alone. Its second start node
		// points at b's first node and takes "b" as its description.
		space.getStory().getStartNodes().clear();
		new StoryFinalizer().finalizeStory(space, false);
		assertEquals(2, space.getStory().getStartNodes().size());
		StartNode second = space.getStory().getStartNodes().get(1);
		assertEquals(b[0], second.getNode());
		assertEquals("b", second.getDescription());
	}

	@Test
	public void statisticsLeaveOutOnlyTheGeneratedStartNode() {
		story("a");
		new StoryFinalizer().finalizeStory(space, false);
		Map<String, Number> stats = new StorySpaceStatsComputer().getStats(space);
		// Both runs give 2 nodes, so the generated start node is left out of totalNodes and
		// nodesWithoutChoice.
		assertEquals(2, stats.get("totalNodes"));
		assertEquals(2, stats.get("nodesWithoutChoice"));

		space.getStory().getStartNodes().clear();
		new StoryFinalizer().finalizeStory(space, true);
		stats = new StorySpaceStatsComputer().getStats(space);
		assertEquals(2, stats.get("totalNodes"));
		assertEquals(2, stats.get("nodesWithoutChoice"));
	}
}
