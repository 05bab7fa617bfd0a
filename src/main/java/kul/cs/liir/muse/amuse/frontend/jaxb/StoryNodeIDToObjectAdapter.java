package kul.cs.liir.muse.amuse.frontend.jaxb;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter that maps story node ids to story node objects and vice versa.
 */
public class StoryNodeIDToObjectAdapter extends XmlAdapter<StoryNodeIDContainer, StoryNode> {
	
	@Override
	public StoryNodeIDContainer marshal(StoryNode node) throws Exception {
		// Wraps the node so only its id reference is written.
		return new StoryNodeIDContainer(node);
	}

	@Override
	public StoryNode unmarshal(StoryNodeIDContainer container) throws Exception {
		// Returns the node JAXB has already resolved from the id reference.
		return container.getNode();
	}
}
