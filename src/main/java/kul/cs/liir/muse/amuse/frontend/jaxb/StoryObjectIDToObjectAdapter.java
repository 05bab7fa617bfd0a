package kul.cs.liir.muse.amuse.frontend.jaxb;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter that maps story object ids to story object objects and vice versa.
 */
public class StoryObjectIDToObjectAdapter extends XmlAdapter<StoryObjectIDContainer, StoryObject> {
	
	@Override
	public StoryObjectIDContainer marshal(StoryObject node) throws Exception {
		// Wraps the object so only its id reference is written.
		return new StoryObjectIDContainer(node);
	}

	@Override
	public StoryObject unmarshal(StoryObjectIDContainer container) throws Exception {
		// Returns the object JAXB already resolved from the id reference.
		return container.getObject();
	}
}
