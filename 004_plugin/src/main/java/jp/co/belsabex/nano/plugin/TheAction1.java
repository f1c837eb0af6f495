/*
 * Runs a launch configuration for the project chosen in the workbench. selectionChanged remembers
 * the last IProject selected, and run passes that project's name to C.xRetrieveConfiguration and
 * launches the returned configuration in mode "capbuild".
 */
package jp.co.belsabex.nano.plugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Object action that launches the configuration of the selected project.
 */
public class TheAction1 implements IObjectActionDelegate {
    /**
     * Null until a project is selected; a selection without a project leaves the previous value in
     * place.
     */
    private IProject project;

    /**
	 * Constructor for TheAction1.
	 */
	public TheAction1() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	@Override
    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	@Override
     public void run(final IAction action) {
        // Depends on selectionChanged having already stored a project.
        String projectName = this.project.getName();
        ILaunchConfiguration config;
        try {
            config = C.xRetrieveConfiguration(projectName);
        } catch (CoreException e1) {
            // If the lookup fails, the trace is printed and nothing is launched.
            e1.printStackTrace();
            return;
        }
        DebugUITools.launch(config, "capbuild");
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	@Override
    public void selectionChanged(final IAction action, final ISelection selection) {
        // Only the first selected element is checked.
        if (selection instanceof IStructuredSelection){
            Object obj = ((IStructuredSelection)selection).getFirstElement();
            if (obj instanceof IProject) {
                this.project = (IProject) obj;
            }
        }
	}

}
