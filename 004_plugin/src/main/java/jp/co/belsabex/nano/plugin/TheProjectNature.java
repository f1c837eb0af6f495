/*
 * Keeps one builder entry in an Eclipse project's build spec. configure appends that builder's
 * command to the end of the spec unless an entry with that name is already there, and deconfigure
 * drops the first such entry. Both read the description from the project, replace its command
 * array and write the description back, so setProject must be called before either.
 */
package jp.co.belsabex.nano.plugin;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

// プロジェクトのネイチャ (NanoJBlendPlugin.Natures)。
// 追加時にビルダをプロジェクトのビルド仕様に登録し、削除時に外す。

public class TheProjectNature
			implements IProjectNature
{
	private IProject	project;

	/**
	 * Appends the builder NanoJBlendPlugin.Builders to the build spec, after the Java builder,
	 * unless it is there already.
	 */
	public void configure() throws CoreException
	{
		IProjectDescription	desc = project.getDescription();
		ICommand[]	commands = desc.getBuildSpec();
		// A matching entry makes the call return without writing, so repeated configure calls
		// leave a single entry.
		for (int i = 0; i < commands.length; i++) {
			if (commands[i].getBuilderName().equals(TheProjectBuilder.BUILDER_ID))
				return;
		}
		// The new array is one longer than the old one and the copy keeps the old order; for
		// example, [javabuilder] becomes [javabuilder, this builder].
		ICommand[]	newCommands = new ICommand[commands.length + 1];
		System.arraycopy(commands, 0, newCommands, 0, commands.length);
		ICommand	command = desc.newCommand();
		command.setBuilderName(TheProjectBuilder.BUILDER_ID);
		newCommands[commands.length] = command;
		desc.setBuildSpec(newCommands);
		project.setDescription(desc, null);
	}

	/**
	 * Removes the builder NanoJBlendPlugin.Builders from the build spec.
	 */
	public void deconfigure() throws CoreException
	{
		IProjectDescription	desc = project.getDescription();
		ICommand[]	commands = desc.getBuildSpec();
		for (int i = 0; i < commands.length; i++) {
			if (commands[i].getBuilderName().equals(TheProjectBuilder.BUILDER_ID)) {
				// Only the first match is removed. The two copies take the commands before and
				// after index i, so [x, b, y] with i = 1 gives [x, y]. If nothing matches, nothing
				// is written.
				ICommand[]	newCommands = new ICommand[commands.length - 1];
				System.arraycopy(commands, 0, newCommands, 0, i);
				System.arraycopy(commands, i + 1, newCommands, i, commands.length - i - 1);
				desc.setBuildSpec(newCommands);
				project.setDescription(desc, null);
				return;
			}
		}
	}

	public IProject getProject()
	{
		return project;
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}
}
