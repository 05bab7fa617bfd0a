package kul.cs.liir.muse.amuse.plugin.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.layouts.LayoutAlgorithm;

/**
 * Spring layout for the story space graph: connected nodes pull on each other like springs and
 * nodes closer than the maximum repulsion radius push each other away. The nodes start at random
 * places or where they are, and move a little less each iteration until they settle or the maximum
 * number of iterations is reached. The result is moved so that its top-left corner is at (0, 0).
 */
public class StorySpaceLayoutAlgorithm implements LayoutAlgorithm {
	private final Random randomGenerator = new Random();
	private boolean random = false;
	private double attraction = 0.05;
	private double repulse = 6;
	private double repulseMaxRadius = 80;
	private int maxIterations = 1000;

	/**
	 * @param style layout style bits, e.g. LayoutStyles.NONE; nodes are never resized, whatever the
	 *            style
	 */
	public StorySpaceLayoutAlgorithm(int style) {
	}

	/** Whether the nodes start at random places instead of at their current location. */
	public void setRandom(boolean random) {
		this.random = random;
	}

	/** Pull per unit of distance between the centres of two connected nodes. */
	public void setAttraction(double attraction) {
		this.attraction = attraction;
	}

	/** Strength of the push between two nodes closer than the maximum repulsion radius. */
	public void setRepulse(double repulse) {
		this.repulse = repulse;
	}

	/** Gap between the borders of two nodes beyond which they no longer push each other. */
	public void setRepulseMaxRadius(double repulseMaxRadius) {
		this.repulseMaxRadius = repulseMaxRadius;
	}

	public void setMaxIterations(int maxIterations) {
		this.maxIterations = maxIterations;
	}

	@Override
	public void applyLayout(Graph graph, double width, double height) {
		List<GraphNode> nodes = new ArrayList<>(graph.getNodes());
		int count = nodes.size();
		if (count == 0) {
			return;
		}
		Map<GraphNode, Integer> indexes = new IdentityHashMap<>();
		// Centres and sizes of the nodes
		double[] x = new double[count];
		double[] y = new double[count];
		double[] w = new double[count];
		double[] h = new double[count];
		double largest = 0;
		for (int i = 0; i < count; i++) {
			GraphNode node = nodes.get(i);
			indexes.put(node, i);
			w[i] = node.getSize().width;
			h[i] = node.getSize().height;
			x[i] = node.getLocation().x + w[i] / 2;
			y[i] = node.getLocation().y + h[i] / 2;
			largest = Math.max(largest, Math.max(w[i], h[i]));
		}
		// Room for a random start: the visible room, but at least enough for all the nodes.
		double room = Math.sqrt(count) * (largest + repulseMaxRadius);
		double roomWidth = Math.max(width, room);
		double roomHeight = Math.max(height, room);
		if (random) {
			for (int i = 0; i < count; i++) {
				x[i] = w[i] / 2 + randomGenerator.nextDouble() * Math.max(1, roomWidth - w[i]);
				y[i] = h[i] / 2 + randomGenerator.nextDouble() * Math.max(1, roomHeight - h[i]);
			}
		}
		List<int[]> springs = new ArrayList<>();
		for (GraphConnection connection : graph.getConnections()) {
			Integer source = indexes.get(connection.getSource());
			Integer destination = indexes.get(connection.getDestination());
			if (source != null && destination != null && !source.equals(destination)) {
				springs.add(new int[] { source, destination });
			}
		}

		double startStep = Math.max(10, Math.max(roomWidth, roomHeight) / 10);
		double[] forceX = new double[count];
		double[] forceY = new double[count];
		for (int iteration = 0; iteration < maxIterations; iteration++) {
			Arrays.fill(forceX, 0);
			Arrays.fill(forceY, 0);
			// Repulsion, growing as the gap between the two boxes shrinks and zero at the radius
			for (int i = 0; i < count; i++) {
				for (int j = i + 1; j < count; j++) {
					double dx = x[j] - x[i];
					double dy = y[j] - y[i];
					double gapX = Math.max(0, Math.abs(dx) - (w[i] + w[j]) / 2);
					double gapY = Math.max(0, Math.abs(dy) - (h[i] + h[j]) / 2);
					double gap = Math.hypot(gapX, gapY);
					if (gap >= repulseMaxRadius) {
						continue;
					}
					double distance = Math.hypot(dx, dy);
					if (distance < 1e-6) {
						// Nodes on top of each other are pushed apart in a random direction.
						double angle = randomGenerator.nextDouble() * 2 * Math.PI;
						dx = Math.cos(angle);
						dy = Math.sin(angle);
						distance = 1;
					}
					double force = repulse * (repulseMaxRadius / Math.max(gap, 1) - 1);
					forceX[i] -= force * dx / distance;
					forceY[i] -= force * dy / distance;
					forceX[j] += force * dx / distance;
					forceY[j] += force * dy / distance;
				}
			}
			// Attraction along the connections
			for (int[] spring : springs) {
				double dx = x[spring[1]] - x[spring[0]];
				double dy = y[spring[1]] - y[spring[0]];
				forceX[spring[0]] += attraction * dx;
				forceY[spring[0]] += attraction * dy;
				forceX[spring[1]] -= attraction * dx;
				forceY[spring[1]] -= attraction * dy;
			}
			// Move, at most a step that shrinks to zero at the last iteration
			double maxStep = startStep * (1 - (double) iteration / maxIterations);
			double largestMove = 0;
			for (int i = 0; i < count; i++) {
				double force = Math.hypot(forceX[i], forceY[i]);
				double move = Math.min(force, maxStep);
				if (force > 0) {
					x[i] += forceX[i] / force * move;
					y[i] += forceY[i] / force * move;
				}
				largestMove = Math.max(largestMove, move);
			}
			if (largestMove < 0.01) {
				break;
			}
		}

		double left = Double.MAX_VALUE;
		double top = Double.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			left = Math.min(left, x[i] - w[i] / 2);
			top = Math.min(top, y[i] - h[i] / 2);
		}
		for (int i = 0; i < count; i++) {
			nodes.get(i).setLocation(x[i] - w[i] / 2 - left, y[i] - h[i] / 2 - top);
		}
	}
}
