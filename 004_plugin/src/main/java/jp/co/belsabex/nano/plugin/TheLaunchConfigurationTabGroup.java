/*
 * Supplies the launch dialog for this launch type with two tabs, TheLaunchTabMain followed by the
 * standard CommonTab, for every mode.
 */
package jp.co.belsabex.nano.plugin;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class TheLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog, java.lang.String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// The array order is the tab order shown in the dialog.
		ILaunchConfigurationTab tabs[] =
			new ILaunchConfigurationTab[] {
					new TheLaunchTabMain(),
					new CommonTab()
		};
		setTabs(tabs);
	}

}
