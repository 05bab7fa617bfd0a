package kul.cs.liir.muse.amuse.stories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kul.cs.liir.muse.amuse.frontend.jaxb.Story;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryLocation;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryNode;
import kul.cs.liir.muse.amuse.frontend.jaxb.StoryObject;
import kul.cs.liir.muse.amuse.jaxb.EntityMention;

/**
 * This class serves as state holder for story contents and related generation processes.
 */
public class StorySpace {

    /** Output story. */
    Story story = new Story();

    /** Helper integers to quickly obtain new IDs. */
    private int nextObjectId = 0, nextLocationId = 0, nextNodeId = 0;

    /** Helper map that allows to fetch objects by lowercased lemma. */
    private Map<String, StoryObject> objectsByLemma = new HashMap<>();

    /** The default location of the story. */
    private StoryLocation defaultLocation;

    /** The linear stories added to this story space. */
    private List<List<StoryNode>> linearStories = new ArrayList<>();

    public Story getStory() {
        return story;
    }

    public String getNextObjectId() {
        // Post-increment hands out "obj_0", "obj_1" and so on, so each call yields a new id and
        // ids never repeat within one story space.
        return new StringBuilder("obj_").append(nextObjectId++).toString();
    }

    public String getNextLocationId() {
        return new StringBuilder("loc_").append(nextLocationId++).toString();
    }

    public String getNextNodeId() {
        return new StringBuilder("n_").append(nextNodeId++).toString();
    }

    public StoryLocation getDefaultLocation() {
        return defaultLocation;
    }

    public StoryObject getObjectByMention(EntityMention mention) {
        return getObjectByLemma(mention.getEntity().getConllPlemma());
    }

    public StoryObject getObjectByLemma(String lemma) {
        // Lookup is case-insensitive.
        String normalizedLemma = lemma.toLowerCase();
        // The first lookup of a lemma creates the object, registers it on the output story and
        // keeps the original casing as its name; later lookups differing only in case return that
        // same object.
        if (!objectsByLemma.containsKey(normalizedLemma)) {
            StoryObject newObject = new StoryObject();
            newObject.setObjId(getNextObjectId());
            newObject.setName(lemma);
            objectsByLemma.put(normalizedLemma, newObject);
            story.addObject(newObject);
            return newObject;
        } else {
            return objectsByLemma.get(normalizedLemma);
        }
    }

    public List<List<StoryNode>> getLinearStories() {
        return linearStories;
    }

    /**
     * The list is stored as given, so nodes added to it afterwards are seen by the finalizer.
     */
    public void addLinearStory(List<StoryNode> linearStory) {
        linearStories.add(linearStory);
    }
}
