/*
 * Provides a launch dialog's Main tab: a project name with a browse dialog, a method name, one of
 * three target devices, and an address and a serial device that only the matching remote target
 * enables. initializeFrom copies five launch attributes into the widgets, performApply trims the
 * widget text and writes it back under the same keys, and setDefaults seeds those keys for a new
 * configuration. Every target radio goes through xSetSelections, which keeps the radios and the
 * enabled state of the address and serial widgets in step. initializeFrom and performApply both
 * use the widgets createControl makes, so it must run first.
 */
package jp.co.belsabex.nano.plugin;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaLaunchTab;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * 起動構成ダイアログ内「メイン」タブの実装。
 */
final class TheLaunchTabMain extends JavaLaunchTab
{
	/**
	 * Shown as the tab's title through getName.
	 */
	private static final String MYNAME = "メイン・タブ";

	/**
	 * Widgets created in createControl; each stays null until that runs, and only the project
	 * field is null-checked in initializeFrom.
	 */
	Text			textProjName;
	private Text			textMethodName;
	private Text			textIPAddr;
	private Text			textSerialPort;

	private Button			btnProj;
	private Button			btnMethod;
	private Button			radioTgtWin32;
	private Button			radioTgtTCP;
	private Button			radioTgtSerial;
	private Button btnTgtTcpCheck;
	private Button btnTgtSerialCheck;
	
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		super.initializeFrom(configuration);
		try {
			String	projectName;

			// Each fallback here matches the value setDefaults writes, so a configuration lacking
			// an attribute shows the same widget state as a fresh one; change both places
			// together.
			projectName = configuration.getAttribute(
								C.LAUNCHATTR.KEY_PROJECT_NAME,
								"<unname>");
			if (textProjName != null)
				textProjName.setText(projectName);

			String strMethod =
					configuration.getAttribute(
							"NANO_INVOKE_METHOD",
							"");
			if (strMethod != null)
				textMethodName.setText(strMethod);

			String	tgtDevice;
			tgtDevice =	configuration.getAttribute(
								"NANO_TARGET_DEVICE",
								"NANO_TARGET_DEVICE_WINDOWS"
							);
			// Selects the radio matching the stored name and enables only that target's widgets;
			// an unrecognised stored value leaves every radio off.
			xSetSelections(tgtDevice);

			String netName =
					configuration.getAttribute(
							"NANO_NETWORK_ADDR",
							"localhost");
			if (netName != null)
				textIPAddr.setText(netName);

			String serialName =
					configuration.getAttribute(
							"NANO_SERIAL_DEVICE",
							"COM1");
			if (serialName != null)
				textSerialPort.setText(serialName);

		} catch (CoreException e)	{ e.printStackTrace(); }
	}
	
	public void setDefaults(ILaunchConfigurationWorkingCopy config)
	{
		// When the base tab has a context Java element, initializeJavaProject fills the project
		// from it; otherwise the placeholder name is stored.
		IJavaElement	je = this.getContext();

		if (je != null) {
			initializeJavaProject(je, config);
		} else {
			config.setAttribute(C.LAUNCHATTR.KEY_PROJECT_NAME, "<unname>");
		}

		config.setAttribute("NANO_INVOKE_METHOD", "");

		config.setAttribute("NANO_TARGET_DEVICE",
							"NANO_TARGET_DEVICE_WINDOWS");
		config.setAttribute("NANO_NETWORK_ADDR", "localhost");
		config.setAttribute("NANO_SERIAL_DEVICE", "COM1");
	}

	/**
	 * プロジェクト選択ダイアログを実行する。
	 */
	final IJavaProject xRunProjectChooseDialog()
	{
		ILabelProvider				labelProvider;
		ElementListSelectionDialog	ddlg;

		labelProvider = new JavaElementLabelProvider(
								JavaElementLabelProvider.SHOW_DEFAULT);
		ddlg = new ElementListSelectionDialog(getShell(), labelProvider);
		ddlg.setTitle("プロジェクト選択");
		ddlg.setMessage("プロジェクトを選択してください。");

		try	{
			IJavaModel	jsyn;
			// Lists every Java project in the workspace; if the model lookup throws, the trace is
			// printed and the dialog opens with no choices.
			jsyn = JavaCore.create(
						ResourcesPlugin.getWorkspace().getRoot());
			ddlg.setElements(jsyn.getJavaProjects());
		} catch (JavaModelException e) { e.printStackTrace(); }

		// Preselects the project named in the text field, but only when that name is non-blank and
		// the lookup returns a project.
		IJavaProject	jprojInitial = this.xGetJavaProject();
		if (jprojInitial != null) {
			ddlg.setInitialSelections( new Object[]{ jprojInitial } );
		}

		// Only an OK close yields a project; cancelling or closing the dialog returns null.
		if (ddlg.open() == Window.OK) {
			IJavaProject	jpRet = (IJavaProject)ddlg.getFirstResult();
			return jpRet;
		} else {
			return null;
		}
	}

	public void createControl(Composite cmpParent)
	{
		// All groups go into this one-column inner composite, which replaces cmpParent so that the
		// final setControl registers it as the tab's control.
		Composite	cmpParent2 = new Composite(cmpParent, SWT.NONE);
		{
			{
				GridLayout	l	= new GridLayout();
				cmpParent2.setLayout(l);
			}
		}
		cmpParent = cmpParent2;

		// One listener shared by the four text fields, so any edit asks the launch dialog to
		// update.
		ModifyListener	modifer = new ModifyListener() {
								 	public void modifyText(ModifyEvent e){
										updateLaunchConfigurationDialog();
								 	}
								 };
		Group		gp;

		gp = C.zMakeNewGroup(cmpParent, "プロジェクト名(&P):",2);

		// テキスト
		textProjName = new Text(gp, SWT.SINGLE | SWT.BORDER);
		{
			{
				GridData	gd = new GridData();
				gd.horizontalAlignment = SWT.FILL;
				gd.grabExcessHorizontalSpace = true;
				textProjName.setLayoutData(gd);
			}
			textProjName.addModifyListener(modifer);
		}

		// ボタン・選択メソッド
		btnProj = new Button(gp, SWT.PUSH);
		btnProj.setText("参照(&B)...");
		btnProj.addSelectionListener(new SelectionAdapter() {
								 	public void widgetSelected(SelectionEvent e){
								 		// A cancelled dialog returns null and changes nothing.
								 		// Picking the project already shown returns early without
								 		// touching the field; otherwise setText fires the shared
								 		// modify listener and the dialog is then updated once more
								 		// explicitly.
								 		IJavaProject	proj =
								 				xRunProjectChooseDialog();
								 		if (proj != null) {
								 			String	projName =
								 					proj.getElementName();
								 			if (projName.equals(
								 					textProjName.getText()))
								 			{
								 				return;
								 			}
								 			textProjName.setText(projName);
											updateLaunchConfigurationDialog();
								 		}
								 	}
								 });

		gp = C.zMakeNewGroup(cmpParent, "起動対象メソッド(&I):",2);

		// テキスト
		textMethodName = new Text(gp, SWT.SINGLE | SWT.BORDER);
		{
			{
				GridData	gd = new GridData();
				gd.horizontalAlignment = SWT.FILL;
				gd.grabExcessHorizontalSpace = true;
				textMethodName.setLayoutData(gd);
			}
			textMethodName.addModifyListener(modifer);
		}

		// ボタン・選択メソッド
		btnMethod = new Button(gp, SWT.PUSH);
		btnMethod.setText("検索(&S)...");

		gp = C.zMakeNewGroup(
					cmpParent,
					"ターゲットデバイス選択(&T):",
					1);

		radioTgtWin32 = new Button(gp, SWT.RADIO);
		radioTgtWin32.setText("ウィンドウズ(&W)");
		radioTgtWin32.addSelectionListener(new SelectionAdapter() {
								 	public void widgetSelected(SelectionEvent e){
								 		// SWT sends a selection event to the radio being turned
								 		// off as well as to the one turned on; this guard lets
								 		// only the newly selected button act, and the two radios
								 		// below use the same guard.
								 		if (!radioTgtWin32.getSelection()) return;
								 		xSetSelections(
								 		"NANO_TARGET_DEVICE_WINDOWS");
										updateLaunchConfigurationDialog();
								 	}
								 });

		radioTgtTCP = new Button(gp, SWT.RADIO);
		radioTgtTCP.setText("ネットワーク接続のリモート・デバイス(&N)");
		radioTgtTCP.addSelectionListener(new SelectionAdapter() {
										 	public void widgetSelected(SelectionEvent e){
										 		if (!radioTgtTCP.getSelection()) return;
										 		xSetSelections(
										 			"NANO_TARGET_DEVICE_NETWORK");
												updateLaunchConfigurationDialog();
										 	}
										 });

		radioTgtSerial = new Button(gp, SWT.RADIO);
		radioTgtSerial.setText("シリアル接続のリモート・デバイス(&C)");
		radioTgtSerial.addSelectionListener(new SelectionAdapter() {
										 	public void widgetSelected(SelectionEvent e){
										 		if (!radioTgtSerial.getSelection()) return;
										 		xSetSelections(
										 			"NANO_TARGET_DEVICE_SERIAL");
												updateLaunchConfigurationDialog();
										 	}
										 });

		gp = C.zMakeNewGroup(
					cmpParent,
					"リモート・デバイスのネットワークアドレス(&A):",
					2);

		textIPAddr = new Text(gp, SWT.SINGLE | SWT.BORDER);
		{
			{
				GridData	gd = new GridData();
				gd.horizontalAlignment = SWT.FILL;
				gd.grabExcessHorizontalSpace = true;
				textIPAddr.setLayoutData(gd);
			}
			textIPAddr.addModifyListener(modifer);
		}
		btnTgtTcpCheck = new Button(gp, SWT.PUSH);
		btnTgtTcpCheck.setText("チェック(&P)");

		gp = C.zMakeNewGroup(
					cmpParent,
					"リモート・デバイスのシリアルデバイス選択(&B):",
					2);
		textSerialPort = new Text(gp, SWT.SINGLE | SWT.BORDER);
		{
			{
				GridData	gd = new GridData();
				gd.horizontalAlignment = SWT.FILL;
				gd.grabExcessHorizontalSpace = true;
				textSerialPort.setLayoutData(gd);
			}
			textSerialPort.addModifyListener(modifer);
		}
		btnTgtSerialCheck = new Button(gp, SWT.PUSH);
		btnTgtSerialCheck.setText("チェック(&Q)");

		setControl(cmpParent);
	}

	public String getName()
	{
		return MYNAME;
	}
	
	public void performApply(ILaunchConfigurationWorkingCopy config)
	{
		// Every text value is trimmed before it is stored, so a serial entry of " COM3 " is saved
		// as "COM3".
		String	projName = textProjName.getText().trim();
		config.setAttribute(C.LAUNCHATTR.KEY_PROJECT_NAME, projName);

		String	methodName = textMethodName.getText().trim();
		config.setAttribute("NANO_INVOKE_METHOD", methodName);

		String	tgtName = "NANO_TARGET_DEVICE_WINDOWS";

		// The target is chosen in the order Windows, network, serial: with both the Windows and
		// network radios off the stored value is serial, even when no radio is selected.
		if (!radioTgtWin32.getSelection()) {
			if (radioTgtTCP.getSelection())
				tgtName = "NANO_TARGET_DEVICE_NETWORK";
			else
				tgtName = "NANO_TARGET_DEVICE_SERIAL";
		}
		config.setAttribute("NANO_TARGET_DEVICE", tgtName);

		String	textNet = textIPAddr.getText().trim();
		config.setAttribute("NANO_NETWORK_ADDR", textNet);

		String	textSerial = textSerialPort.getText().trim();
		config.setAttribute("NANO_SERIAL_DEVICE", textSerial);
	}

	/**
	 * Turns exactly one radio on for each of the three known device names, enabling the address
	 * field and its check button only for network and the serial field and its check button only
	 * for serial. For example, NANO_TARGET_DEVICE_SERIAL turns the Windows and network radios off,
	 * disables the address widgets and enables the serial ones. Any other string leaves all three
	 * radios off and both groups disabled. setSelection on an SWT button sends no selection event,
	 * so calling this from a radio listener does not recurse.
	 */
	final void xSetSelections(String newTargetDeviceName) {
		boolean	fLocalEn = false;
		boolean	fNetworkEn = false;
		boolean	fSerialEn = false;

		if (newTargetDeviceName.equals("NANO_TARGET_DEVICE_WINDOWS"))
			fLocalEn = true;
		else if (newTargetDeviceName.equals("NANO_TARGET_DEVICE_NETWORK"))
			fNetworkEn = true;
		else if (newTargetDeviceName.equals("NANO_TARGET_DEVICE_SERIAL"))
			fSerialEn = true;

		radioTgtWin32	.setSelection(fLocalEn);
		radioTgtTCP		.setSelection(fNetworkEn);
		textIPAddr		.setEnabled(fNetworkEn);
		btnTgtTcpCheck.setEnabled(fNetworkEn);
		radioTgtSerial	.setSelection(fSerialEn);
		textSerialPort	.setEnabled(fSerialEn);
		btnTgtSerialCheck.setEnabled(fSerialEn);
	}

	public Image getImage() {
		// Returns an image from JavaUI's shared images; shared images belong to the workbench, so
		// this tab does not dispose it.
		return JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.class_obj.gif");
	}

	/**
	 * プロジェクトを取得する。
	 */
	private IJavaProject xGetJavaProject()
	{
		// A blank or whitespace-only field yields null, so the chooser opens with no preselection;
		// otherwise the trimmed name goes to C.zGetJavaProjectByName and its result is returned
		// unchanged.
		String	projectName = textProjName.getText().trim();
		if (projectName.length() < 1) return null;

		IJavaProject	jproj = C.zGetJavaProjectByName(projectName);
		return jproj;
	}
}
