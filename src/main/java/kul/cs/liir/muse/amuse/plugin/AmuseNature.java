/*
 * Installs and removes this plug-in's two builders in a project's build spec. configure and
 * deconfigure each read the project description, edit a copy of its command list, using indexOf to
 * find a builder by name, and write the list back. Eclipse runs builders in build-spec order, so
 * when neither builder is present, appending in BUILDER_IDS order puts the analysis builder before
 * the story space builder.
 */
package kul.cs.liir.muse.amuse.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kul.cs.liir.muse.amuse.editor.build.NlpParseBuilder;
import kul.cs.liir.muse.amuse.editor.build.StorySpaceBuilder;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The aMUSE project nature: adds the story analysis builder and then the story space builder to
 * the project's build spec, and removes them again.
 */
public class AmuseNature implements IProjectNature {

	private static final String[] BUILDER_IDS = { NlpParseBuilder.BUILDER_ID, StorySpaceBuilder.BUILDER_ID };

	/**
	 * Set through setProject, which must happen before configure or deconfigure, since both read
	 * the description from it.
	 */
	private IProject project;

	@Override
	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList so that
		// commands can be added and removed.
		List<ICommand> commands = new ArrayList<>(Arrays.asList(description.getBuildSpec()));
		for (String builderId : BUILDER_IDS) {
			// Ids already in the spec are skipped, so running configure again never adds a builder
			// a second time.
			if (indexOf(commands, builderId) < 0) {
				ICommand command = description.newCommand();
				command.setBuilderName(builderId);
				commands.add(command);
			}
		}
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		// Edits to the description take effect only once it is set back on the project.
		project.setDescription(description, null);
	}

	@Override
	public void deconfigure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<>(Arrays.asList(description.getBuildSpec()));
		for (String builderId : BUILDER_IDS) {
			// Only the first command with this builder name is removed.
			int index = indexOf(commands, builderId);
			if (index >= 0) {
				commands.remove(index);
			}
		}
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	/**
	 * Returns the index of the first command whose builder name equals builderId, or -1 when there
	 * is none.
	 */
	private static int indexOf(List<ICommand> commands, String builderId) {
		for (int i = 0; i < commands.size(); i++) {
			if (commands.get(i).getBuilderName().equals(builderId)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
