package kul.cs.liir.muse.amuse.plugin.editors;

import org.eclipse.zest.layouts.LayoutAlgorithm;

/**
 * Parameters of a spring layout for the story space graph, as StorySpaceGraphEditor.setLayout()
 * sets them. Nothing calls setLayout(), so the editor places the nodes itself and no layout runs.
 */
public class StorySpaceLayoutAlgorithm implements LayoutAlgorithm {
	/**
	 * Defaults when no setter is called: start from current positions, weak attraction, push up to
	 * 80 apart, at most 1000 passes.
	 */
	private boolean random = false;
	private double attraction = 0.05;
	private double repulse = 6;
	private double repulseMaxRadius = 80;
	private int maxIterations = 1000;

	/**
	 * @param style layout style bits, e.g. LayoutStyles.NONE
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

	/**
	 * Upper bound on the number of layout passes.
	 */
	public void setMaxIterations(int maxIterations) {
		this.maxIterations = maxIterations;
	}
}
