/*
 * Shows a preference page with a logo and two folder fields, the SDK install folder and the
 * system-class javadoc folder, each with a browse button that opens a directory chooser. The
 * fields are filled from the plugin preference store when the page is built, reset to the store
 * defaults by performDefaults, and written back by performOk together with the paths derived from
 * the SDK folder. The logo image is created once, kept in a field and released in dispose.
 */
package jp.co.belsabex.nano.plugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 設定ダイアログ。
 */
public final class ThePreferencePage
			extends PreferencePage
			implements IWorkbenchPreferencePage
{
	/**
	 * Read by performDefaults and performOk and set by the browse listeners; both stay null until
	 * createContents runs.
	 */
	Text				fld0SdkInstallDir;
	Text				fld7BaseClassesJavadoc;
	/**
	 * Kept so the image can be disposed with the page, since SWT images hold system resources that
	 * garbage collection does not free.
	 */
	private Image		image = null;


	public ThePreferencePage() {}

	@Override
	protected Control createContents(Composite cmpParentRet) {
		final IPreferenceStore	store =
									Activator.getDefault().getPreferenceStore();
		Composite	cmpParent =	new Composite(cmpParentRet, SWT.NONE);
		GridLayout	l;

		l = new GridLayout();
		cmpParent.setLayout(l);
		// A final alias so the anonymous browse listeners can capture the composite and reach its
		// shell.
		final Composite	comp = cmpParent;

		// Created only when not already held, so a repeated createContents reuses the same image.
		if (image == null)
			image = C.zLoadImage("icons/NanoLOGO.png");
		Label		lgLogo = new Label(comp,SWT.NONE);
		lgLogo.setImage(image);
		{
			GridData	gd = new GridData();
			gd.horizontalAlignment = SWT.FILL;
			gd.grabExcessHorizontalSpace = true;
			lgLogo.setLayoutData(gd);
		}

		Group		gp;
		gp = C.zMakeNewGroup(comp, "SDKインストール・フォルダ(&S):", 2);
		{
			//SDKインストールディレクトリ
			fld0SdkInstallDir = new Text(gp, SWT.SINGLE | SWT.BORDER);
			{
				GridData	gd = new GridData();
				gd.horizontalAlignment = SWT.FILL;
				gd.grabExcessHorizontalSpace = true;
				fld0SdkInstallDir.setLayoutData(gd);
			}
			// Shows the saved value, or the default registered by ThePreferenceInitializer when
			// none has been saved.
			fld0SdkInstallDir.setText(store.getString("NJB.SDKDir"));

			Button	b = new Button(gp, SWT.PUSH);
			b.setText("参照(&B)...");
			b.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e){
					DirectoryDialog	dd = new DirectoryDialog(comp.getShell());
					dd.setMessage(
						"SDKインストール・フォルダを選択してください。");
					// open returns null when the chooser is cancelled, leaving the field as it
					// was; the field is rewritten only when the chosen path differs.
					String	sPath = dd.open();
					if (sPath != null) {
						String	sOld = fld0SdkInstallDir.getText();
						if (!sPath.equals(sOld))
							fld0SdkInstallDir.setText(sPath);
					}
				} });
		}

		gp = C.zMakeNewGroup(comp,
						"nanoJBlend システムクラスの"
						+ "ソースの javadoc フォルダ(&I):",
						2);
		{
			//Javadocのありか
			fld7BaseClassesJavadoc = new Text(gp, SWT.SINGLE | SWT.BORDER);
			{
				GridData	gd = new GridData();
				gd.horizontalAlignment = SWT.FILL;
				gd.grabExcessHorizontalSpace = true;
				fld7BaseClassesJavadoc.setLayoutData(gd);
			}
			fld7BaseClassesJavadoc.setText(
								store.getString("NJB.BaseClassesJavadoc"));

			Button	b = new Button(gp, SWT.PUSH);
			b.setText("参照(&I)...");
			b.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e){
					DirectoryDialog	dd = new DirectoryDialog(comp.getShell());
					dd.setMessage(
						"nanoJBlend システムクラスのjavadocフォルダを"
						+ "選択してください。");
					String	sPath = dd.open();
					if (sPath != null) {
						String	sOld = fld7BaseClassesJavadoc.getText();
						if (!sPath.equals(sOld))
							fld7BaseClassesJavadoc.setText(sPath);
					}
				} });
		}

		// The inner composite, not the given parent, is returned as the page's content.
		return comp;
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	protected void performDefaults() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		fld0SdkInstallDir.setText(
				store.getDefaultString("NJB.SDKDir"));
		fld7BaseClassesJavadoc.setText(
				store.getDefaultString("NJB.BaseClassesJavadoc"));
	}

	@Override
	public boolean performOk() {
		// Only the SDK folder and the javadoc folder are entered by the user. The six tool and
		// class paths are built by appending fixed '/'-separated relative paths to the SDK
		// folder, a form that resolves on every system. For example, /opt/sdk gives
		// /opt/sdk/tools/bin/romizer.jar. An empty folder gives /tools/bin/romizer.jar.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		String	sdkdir;
		// The folder text is stored as typed, without trimming, and every derived path begins with
		// it.
		sdkdir = fld0SdkInstallDir.getText();
		store.setValue("NJB.SDKDir",       sdkdir);
		store.setValue("NJB.RomizerJar",       (sdkdir+"/tools/bin/romizer.jar"));
		store.setValue("NJB.VmExec",           (sdkdir+"/app/um03koVM/build/win32vc_custom4/vmexec.exe"));
		store.setValue("NJB.VmExecJDWP",       (sdkdir+"/app/um03koVM/build/win32vc_custom4_dj/vmexec.exe"));
		store.setValue("NJB.BaseClassesJar",   (sdkdir+"/app/um03koVM/nanoJBlendClasses.jar"));
		store.setValue("NJB.BaseClassesSrc",   (sdkdir+"/app/um03koVM/nanoJBlendClasses_src.jar"));
		store.setValue("NJB.RemoteAgent",      (sdkdir+"/tools/bin/remoteagent.jar"));

		store.setValue("NJB.BaseClassesJavadoc", fld7BaseClassesJavadoc.getText());

		// Returning true accepts the page so the preference dialog can close.
		return true;
	}

	@Override
	public void dispose() {
		// The field is cleared after disposing so a second dispose call does not dispose the image
		// twice.
		super.dispose();

		if (image != null) {
			image.dispose();
			image = null;
		}
	}
}
