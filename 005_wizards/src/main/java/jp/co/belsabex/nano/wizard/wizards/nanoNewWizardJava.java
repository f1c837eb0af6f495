/*
 * Configures the wizard's Java project page and, on finish, creates the project and fills it with
 * base application files. init takes the project handle from the first page and sets a classpath
 * of src plus one entry per required project, with bin as the output folder. performFinish runs
 * the inherited creation runnable. update then copies files from the base application folder and
 * rewrites the Makefile's TOP line relative to the new project, and the project is refreshed last.
 */
package jp.co.belsabex.nano.wizard.wizards;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPage;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

public class nanoNewWizardJava extends NewJavaProjectWizardPage 
{
	/**
	 * Names of the projects the new project depends on; the first one also locates the base
	 * application folder in getSrc.
	 */
	private static final String[] required = nanoNewWizardConstants.REQUIRED_PROJECTS;
	
	/**
	 * Stays false until init has run once; together with the project handle it decides whether
	 * setVisible and performFinish rebuild the classpath.
	 */
	private boolean initialized;
	private WizardNewProjectCreationPage mainpage;
	private IProject project;
	private IJavaProject javaProject;
	
	public nanoNewWizardJava(IWorkspaceRoot root, WizardNewProjectCreationPage mainpage) 
	{
		super(root, mainpage);
		this.mainpage = mainpage;
	}
	
	@Override
	public void setVisible(boolean visible) 
	{
		// Setup waits until the page is shown, because the project handle depends on the name
		// typed on the first page; it runs again only when that name has changed.
		if ( !initialized || !project.equals(mainpage.getProjectHandle()) ) 
			init();
		super.setVisible(visible);
	}
	
	private void init()
	{
		project = mainpage.getProjectHandle();
		javaProject = JavaCore.create(project);
		setDefaultClassPath(getDefaultClasspathEntry(), false);
		setDefaultOutputFolder(getDefaultOutputFolder());
		initialized = true;
	}
	
	private IClasspathEntry[] getDefaultClasspathEntry()
	{
		IClasspathEntry[] sources = getDefaultSourceFolder();
		IClasspathEntry[] projects = getDefaultProjectEntry();
		IClasspathEntry[] newEntries = new IClasspathEntry[sources.length + projects.length];
		System.arraycopy(sources, 0, newEntries, 0, sources.length);
		System.arraycopy(projects, 0, newEntries, sources.length, projects.length);
		return newEntries;
	}
	
	private IClasspathEntry[] getDefaultSourceFolder()
	{
		IPath path = javaProject.getPath().append("src");
		return new IClasspathEntry[] { JavaCore.newSourceEntry(path) };
	}
	
	private IClasspathEntry[] getDefaultProjectEntry()
	{
		IClasspathEntry[] entries = new IClasspathEntry[required.length];
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for(int i = 0; i < required.length; i++) 
		{
			IProject project = root.getProject(required[i]);
			IJavaProject javaProject = JavaCore.create(project);
			IPath path = javaProject.getPath();
			// Uses empty access rules and attributes, and neither combines access rules nor
			// exports the entry.
			IClasspathEntry entry = JavaCore.newProjectEntry(path, new IAccessRule[0], false, new IClasspathAttribute[0], false);
			entries[i] = entry;
		}
		return entries;
	}
	
	private IPath getDefaultOutputFolder()
	{
		IPath path = javaProject.getPath().append("bin");
		return path;
	}
	
	private File getSrc()
	{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = root.getProject(required[0]);
		IPath path = project.getLocation();
		// If the first required project yields no location, the fixed default folder is used
		// instead; otherwise C:/nano/vmclasses, for example, gives
		// C:/nano/vmclasses/../app/baseApp.
		if ( path != null ) 
			path = path.append(nanoNewWizardConstants.BASEAPP);
		else 
			path = new Path(nanoNewWizardConstants.DEFAULT_PATH);
		File dir = new File(path.toOSString());
		return dir;
	}
	
	private File getDst()
	{
		IPath path = project.getLocation();
		File dir = new File(path.toOSString());
		return dir;
	}
	
	/**
	 * Each name is resolved against both folders, so src/startup.java keeps its subfolder, which
	 * must already exist in the destination for FileOutputStream to open it.
	 */
	private void copy(File srcdir, File dstdir, String[] files)
	{
		for(int i = 0 ; i < files.length; i++ ) 
			copy(new File(srcdir.toString() + File.separator + files[i]), 
				 new File(dstdir.toString() + File.separator + files[i]));
	}
	
	private void copy(File src, File dst)
	{
		// Failures are only printed, so a missing file does not stop the remaining copies in the
		// loop above.
		try {
			FileInputStream in = new FileInputStream(src);
			FileOutputStream out = new FileOutputStream(dst);
			int c;
			while( (c = in.read()) != -1 ) 
				out.write(c);
			in.close();
			out.close();
		} catch(Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the relative path from dst to src.
	 */
	private String getTop(IPath src, IPath dst)
	{
		// For example, src C:/nano/app and dst C:/nano/work/p1 share one segment, so two ../ are
		// added for work and p1, then app/, giving ../../app/ before the Path conversion.
		int count = dst.matchingFirstSegments(src);
		StringBuilder sb = new StringBuilder();
		String[] dseg = dst.segments();
		for(int i = count; i < dseg.length; i++) 
			sb.append("../");
		String[] sseg = src.segments();
		for(int i = count; i < sseg.length; i++)
			sb.append(sseg[i]).append("/");
		IPath result = new Path(sb.toString());
		return result.toString();
	}
	
	private void modify(File src, String top)
	{
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = 
				new BufferedReader(new InputStreamReader(new FileInputStream(src)));
			String line;
			while( (line = br.readLine()) != null ) {
				// Only a line exactly equal to TOP = ../.. is replaced, by TOP = and the computed
				// path; every line is written back with a \n ending.
				if ( line.equals(nanoNewWizardConstants.TOP_PATH) )
					sb.append(nanoNewWizardConstants.TOP).append(top).append(nanoNewWizardConstants.NL);
				else 
					sb.append(line).append(nanoNewWizardConstants.NL);
			}
			br.close();
			BufferedWriter bw = 
				new BufferedWriter(new OutputStreamWriter(new FileOutputStream(src)));
			bw.write(sb.toString());
			bw.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void update() 
	{
		File src = getSrc();
		File dst = getDst();
		copy(src, dst, nanoNewWizardConstants.COPY_FILES);
		// The folder two levels above the base application is the target whose path, relative to
		// the new project, goes into the copied Makefile.
		String top = getTop(new Path(src.toString()).append("../.."), new Path(dst.toString()));
		modify(new File(dst.toString() + File.separator + nanoNewWizardConstants.COPY_FILES[0]), top);
	}
	
	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. It creates the Java project and then copies
	 * the base application files into it.
	 */
	
	public boolean performFinish()
	{
		// Covers finishing when this page was never shown or the name changed since;
		// short-circuiting keeps the still-null project from being read.
		if ( !initialized || !project.equals(mainpage.getProjectHandle()) )
			init();
		try {
			NullProgressMonitor monitor = new NullProgressMonitor();
			// The inherited runnable creates the project with the classpath and output folder set
			// in init.
			getRunnable().run(monitor);
			if ( !monitor.isCanceled() ) {
				update();
				project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reported as a failure, so the wizard stays open.
			return false;
		}
		return true;
	}
}
