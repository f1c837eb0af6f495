/*
 * Acts as an incremental project builder: every build, whatever its kind, passes the current time
 * in milliseconds as a decimal string to C.zSetProp under the key CapInputBuildDate, and clean
 * deletes the file named after the project with a .cap extension at the project's top level when
 * it exists on disk.
 */
package jp.co.belsabex.nano.plugin;

import java.io.File;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

// プロジェクトのビルダ。
// ビルド時にはビルド日時をプロジェクトのプロパティに記録する。

public class TheProjectBuilder
			extends IncrementalProjectBuilder
{
	/** ビルダのＩＤ  */
	public static final String BUILDER_ID = "NanoJBlendPlugin.Builders";

	private static final String MYNAME = "ビルダ";

	protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
				throws CoreException
	{
		long	l = System.currentTimeMillis();

		IProject	project = getProject();
		C.zSetProp(project, "CapInputBuildDate", Long.toString(l));
		// Returning null requests no other projects' resource deltas for the next build.
		return null;
	}

	protected void clean(IProgressMonitor monitor) throws CoreException
	{
		IProject	project = this.getProject();

		String name = project.getName();
		IFile file = project.getFile(name + ".cap");
		IPath path = file.getLocation();

		File javaFile = new File(path.toPortableString());
		// プロジェクト名の .cap ファイルがあれば削除
		if (javaFile.exists()) {
			javaFile.delete();
		}
	}
}
