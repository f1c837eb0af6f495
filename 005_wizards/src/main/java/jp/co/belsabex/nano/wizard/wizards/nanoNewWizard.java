package jp.co.belsabex.nano.wizard.wizards;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * New project wizard. It shows a project creation page followed by
 * a Java project page that sets up the nano project.
 */

public class nanoNewWizard extends Wizard implements INewWizard 
{
	private WizardNewProjectCreationPage mainPage;
	private nanoNewWizardJava javaPage;
	private ISelection selection;

	/**
	 * Constructor for nanoNewWizard.
	 */
	public nanoNewWizard() 
	{
		super();
		// Lets the wizard container show a progress monitor while the project is created.
		setNeedsProgressMonitor(true);
	}
	
	/**
	 * Adding the pages to the wizard.
	 */

	@Override
	public void addPages() {
		// Added before the Java page, which reads the project name and location from this page.
		mainPage = new WizardNewProjectCreationPage("nanoNewProjectPage"); //$NON-NLS-1$
		mainPage.setTitle("Project");
		mainPage.setDescription("Create a new project resource.");
		this.addPage(mainPage);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// The Java page gets the first page so it can resolve the project handle when it is first
		// shown.
		javaPage = new nanoNewWizardJava(root, mainPage);
		this.addPage(javaPage);
	}

	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. The work is delegated to the Java project page.
	 */
	@Override
	public boolean performFinish() 
	{
		// The Java page initializes itself here if Finish is pressed before it was ever shown.
		return javaPage.performFinish();
	}

	/**
	 * Stores the selection in the workbench.
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) 
	{
		this.selection = selection;
	}
}
