/*
 * Starts a launch from a workbench selection. The first selected element is adapted to a resource,
 * and the name of that resource's project is used to obtain a launch configuration. That
 * configuration is then run through DebugUITools in the requested mode.
 */
package jp.co.belsabex.nano.plugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 *  ランチ・ショートカット
 */
public class TheLaunchShortcut implements ILaunchShortcut {

	/**
	 * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.jface.viewers.ISelection, java.lang.String)
	 */
	public void launch(ISelection selection, String mode) {
		if( selection instanceof IStructuredSelection ) {
			IStructuredSelection select = (IStructuredSelection)selection;
			// Only the first element is used; an empty selection, a non-adaptable element, or one
			// with no resource adapter ends the call without a message.
			Object element = select.getFirstElement();
			if( element == null )
				return;
			
			if( element instanceof IAdaptable ) {
				IAdaptable adaptable = (IAdaptable)element;
				IResource resource = (IResource)adaptable.getAdapter(IResource.class);
				if( resource == null )
					return;
				try {
					xLaunch(resource.getProject(), mode);
				} catch (CoreException e) {
					// Failures to find or start the configuration are only printed to the error
					// stream.
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.ui.IEditorPart, java.lang.String)
	 */
	public void launch(IEditorPart editor, String mode) {
	}

	private void xLaunch(IProject project,String mode) throws CoreException {
		// 既存のランチ・コンフィギュレーションがあるか検索
		String projectName = project.getName();
		ILaunchConfiguration config = C.xRetrieveConfiguration(projectName);

		// The shortcut's mode is passed on unchanged.
		DebugUITools.launch(config,mode);
	}
	
}
