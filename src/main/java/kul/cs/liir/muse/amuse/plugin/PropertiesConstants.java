/*
 * Keys and defaults for the two per-project settings, which share one qualifier. The defaults are
 * passed along whenever a project property is read.
 */
package kul.cs.liir.muse.amuse.plugin;

import org.eclipse.core.runtime.QualifiedName;

public class PropertiesConstants {
	
	public static final QualifiedName PROJECT_MERGE_STORIES = new QualifiedName("kul.cs.liir.muse.amuse", "mergeStories");
	public static final boolean DEFAULT_MERGE_STORIES = false;
	
	public static final QualifiedName PROJECT_USE_IMAGES_FROM_OTHER_PROJECTS = new QualifiedName("kul.cs.liir.muse.amuse", "useImagesFromOtherProjects");
	public static final boolean DEFAULT_USE_IMAGES_FROM_OTHER_PROJECTS = true;
}
