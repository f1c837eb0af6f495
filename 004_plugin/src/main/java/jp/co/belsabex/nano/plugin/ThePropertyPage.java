package jp.co.belsabex.nano.plugin;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

//*********************************************************************
//*		アプリへのプロパティページクラス
//*********************************************************************
public final class
	ThePropertyPage
		extends PropertyPage
		implements IWorkbenchPropertyPage
{
	//==========================================================
	//  インスタンス変数
	//==========================================================

	private Text		fld1CapName;
	private Text		fld2CapVendor;
	private Text		fld3CapVersion;
	private	Text		fld4EntryMethod;
	private	Text		fld5KeepClasses;

	private	Button	cb1EntryMethod;
	private	Button	cb3None;

	//==========================================================
	//  メソッド
	//==========================================================

	// このページに対するGUIを生成します。
	@Override
	protected Control
	createContents(
		Composite	parent)
	{
		Composite	c0wrapper =
			new Composite(parent, SWT.NONE);
		GridLayout	layout = new GridLayout();
		c0wrapper.setLayout(layout);

		// 開いたときに設定ファイルの内容を取り込んでおく。
		String pv1 = xGetProp("CapModuleName", null);
		if (pv1 == null) {
			// プロパティが未設定なので、設定ファイルから読み込むことを試みる。
			zLoadPropertyFromConfigFile((IProject) getElement());
		}

		Group g;

		/////////////////////////////////////////////////////////////////////////
		// CAPモジュール名称の指定
		g = C.zMakeNewGroup(c0wrapper,
				"CAP \u30e2\u30b8\u30e5\u30fc\u30eb\u540d\u79f0(&N):", 1); //$NON-NLS-1$
		fld1CapName = new Text(g, SWT.BORDER | SWT.SINGLE);
		fld1CapName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fld1CapName.setTextLimit(127);
		fld1CapName.setText(xGetProp("CapModuleName", "MYMODULE"));

		/////////////////////////////////////////////////////////////////////////
		// CAPモジュールベンダーの指定
		g = C.zMakeNewGroup(c0wrapper,
				"CAP \u30d9\u30f3\u30c0\u540d(&V):", 1); //$NON-NLS-1$
		fld2CapVendor = new Text(g, SWT.BORDER | SWT.SINGLE);
		fld2CapVendor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fld2CapVendor.setTextLimit(127);
		fld2CapVendor.setText(xGetProp("CapModuleVendor", "VENDORNAME"));

		/////////////////////////////////////////////////////////////////////////
		// CAPモジュールバージョンの指定
		g = C.zMakeNewGroup(c0wrapper,
				"CAP \u30d0\u30fc\u30b8\u30e7\u30f3(&R):", 1); //$NON-NLS-1$
		new Label(g, SWT.NONE).setText("N.N \u3067\u30d0\u30fc\u30b8\u30e7\u30f3\u756a\u53f7\u3092\u8a18\u8ff0\u3057\u307e\u3059\u3002(N \u306f 0 \uff5e 65535 \u306e\u6570\u5024\u304c\u6307\u5b9a\u3067\u304d\u307e\u3059\u3002\uff09"); //$NON-NLS-1$
		fld3CapVersion = new Text(g, SWT.BORDER | SWT.SINGLE);
		fld3CapVersion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fld3CapVersion.setText(xGetProp("CapModuleVersion", "1.0"));

		/////////////////////////////////////////////////////////////////////////
		// CAPモジュールのメソッドエントリーの選択

		g = C.zMakeNewGroup(
				c0wrapper, "\u30e2\u30b8\u30e5\u30fc\u30eb\u306e\u30a8\u30f3\u30c8\u30ea\u306e\u9078\u629e(&S):", 1); //$NON-NLS-1$

		new Label(g, 0).setText("\u30e2\u30b8\u30e5\u30fc\u30eb\u306e\u4f7f\u3044\u65b9\u3068\u3057\u3066\u3001\u30e2\u30b8\u30e5\u30fc\u30eb\u5185\u306e\u7279\u5b9a\u30e1\u30bd\u30c3\u30c9\u3092\u30b3\u30fc\u30eb\u3059\u308b\u5834\u5408\u306f\u300c\u30a8\u30f3\u30c8\u30ea\u30fb\u30e1\u30bd\u30c3\u30c9\u306e\u547c\u3073\u51fa\u3057\u300d\u3092\u3001\n\u30e9\u30a4\u30d6\u30e9\u30ea\u306e\u30e2\u30b8\u30e5\u30fc\u30eb\u3067\u3042\u308c\u3070\u300c\u7121\u3057\u300d\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002"); //$NON-NLS-1$
			// 「モジュールの使い方として、モジュール内の特定メソッドをコールする場合は
			// 「エントリ・メソッドの呼び出し」を、
			// ライブラリのモジュールであれば「無し」を選択してください。」


		cb1EntryMethod = new Button(g, SWT.RADIO);
		cb1EntryMethod.setText(
				"\u30a8\u30f3\u30c8\u30ea\u30fb\u30e1\u30bd\u30c3\u30c9\u306e\u547c\u3073\u51fa\u3057(&1)"); //$NON-NLS-1$

		cb3None = new Button(g, SWT.RADIO);
		cb3None.setText(
				"\u7121\u3057(&2)"); //$NON-NLS-1$

		int	checkedID;
		try {
			checkedID = Integer.parseInt(
					xGetProp("CapModuleEntrySelectionNo", "1")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NumberFormatException	e) {
			checkedID = Integer.parseInt("1"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (checkedID < 1 || checkedID > 2)
			checkedID = Integer.parseInt("1"); //$NON-NLS-1$
		cb1EntryMethod.setSelection(checkedID == 1);
		cb3None.setSelection(checkedID == 2);

		cb1EntryMethod.addSelectionListener(
				new	SelectionAdapter()
				{
					public void	widgetSelected(
							SelectionEvent	ev)
					{
						if (!cb1EntryMethod.getSelection()) return;
						xSetSelection(1);
					}
				}
			);

		cb3None.addSelectionListener(
				new	SelectionAdapter()
				{
					public void	widgetSelected(
							SelectionEvent	ev)
					{
						if (!cb3None.getSelection()) return;
						xSetSelection(2);
					}
				}
			);

		/////////////////////////////////////////////////////////////////////////
		// ここに エントリー・メソッド名 の名称を上のラジオボタンを跨いで設定するフィールドを置く。

		g = C.zMakeNewGroup(
				c0wrapper, "\u30a8\u30f3\u30c8\u30ea\u30fb\u30e1\u30bd\u30c3\u30c9\u540d(&E):", 1); //$NON-NLS-1$

		fld4EntryMethod = new Text(g, SWT.BORDER | SWT.SINGLE);
		fld4EntryMethod.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fld4EntryMethod.setText(
				xGetProp("CapModuleMethodEntryName", "pkg/A#func()V")); //$NON-NLS-1$ //$NON-NLS-2$

		/////////////////////////////////////////////////////////////////////////
		// クラス指定

		g = C.zMakeNewGroup(
				c0wrapper, "\u5f37\u5236\u7684\u306b\u7d44\u307f\u8fbc\u3080\u30af\u30e9\u30b9\u306e\u6307\u5b9a(&C)", 1); //$NON-NLS-1$

		new Label(g, 0).setText("\u53c2\u7167\u3055\u308c\u306a\u3044\u30af\u30e9\u30b9\u306f\u901a\u5e38CAP\u30a4\u30e1\u30fc\u30b8\u306b\u767b\u9332\u3055\u308c\u307e\u305b\u3093\u304c\u3001\u5f37\u5236\u7684\u306b\u767b\u9332\u3059\u308b\u30af\u30e9\u30b9\u3092\u6307\u5b9a\u3057\u307e\u3059\u3002\n\u30d1\u30c3\u30b1\u30fc\u30b8\u306e\u533a\u5207\u308a\u306f'.'\u3067\u306f\u306a\u304f'/'\u3067\u8868\u3057\u307e\u3059\u3002\u307e\u305f\u3001\u30af\u30e9\u30b9\u540d\u306b\u30ef\u30a4\u30eb\u30c9\u30ab\u30fc\u30c9'*'\u3092\u4f7f\u7528\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u3059\u3002\n\u8907\u6570\u306e\u30af\u30e9\u30b9\u3092\u6307\u5b9a\u3059\u308b\u5834\u5408\u306f\u3001\u30af\u30e9\u30b9\u9593\u3092\u30b9\u30da\u30fc\u30b9\u3067\u533a\u5207\u3063\u3066\u304f\u3060\u3055\u3044\u3002"); //$NON-NLS-1$
			/* 「参照されないクラスは通常CAPイメージに登録されませんが、
			 * 強制的に登録するクラスを指定します。
			 * パッケージの区切りは'.'ではなく'/'で表します。
			 * また、クラス名にワイルドカード'*'を使用することができます。
			 * 複数のクラスを指定する場合は、クラス間をスペースで区切ってください。」 */

		fld5KeepClasses = new Text(g, SWT.BORDER | SWT.SINGLE);
		fld5KeepClasses.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fld5KeepClasses.setText(
				xGetProp("CapKeepClass", "")); //$NON-NLS-1$ //$NON-NLS-2$

		// 下の方を実行しておかないとフィールドがグレー化しない
		xSetSelection(checkedID);

		return	c0wrapper;
	}

	// 設定画面で「デフォルトに戻す」対応した場合に、
	// それぞれのボタンの状態を戻します。
	@Override
	public void
	performDefaults()
	{
		fld1CapName.setText("MYMODULE"); //$NON-NLS-1$
		fld2CapVendor.setText("VENDORNAME"); //$NON-NLS-1$
		fld3CapVersion.setText("1.0"); //$NON-NLS-1$
		int	v = Integer.parseInt("1"); //$NON-NLS-1$
		cb1EntryMethod.setSelection(v == 1);
		cb3None.setSelection(v == 2);
		xSetSelection(v);
		fld4EntryMethod.setText("pkg/A#func()V"); //$NON-NLS-1$
		fld5KeepClasses.setText(""); //$NON-NLS-1$
	}

	// OKボタンを押されたときに、今の状態に従って
	// プロパティを変更(保存)します。
	@Override
	public boolean
	performOk()
	{
		xSetProp("CapModuleName", cutOver127(fld1CapName.getText())); //$NON-NLS-1$
		xSetProp("CapModuleVendor", cutOver127(fld2CapVendor.getText())); //$NON-NLS-1$
		xSetProp("CapModuleVersion", fld3CapVersion.getText()); //$NON-NLS-1$

		xSetProp("CapModuleEntrySelectionNo", //$NON-NLS-1$
				(cb1EntryMethod.getSelection()	? "1" : "2") //$NON-NLS-1$ //$NON-NLS-2$
				);

		xSetProp("CapModuleMethodEntryName", fld4EntryMethod.getText()); //$NON-NLS-1$

		if (fld5KeepClasses.getText() != null)
			xSetProp("CapKeepClass", fld5KeepClasses.getText()); //$NON-NLS-1$

		zSavePropertyToConfigFile((IProject) getElement());

		return	true;
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * 文字列を最大127文字分に切り詰めます。
	 * 表示可能なASCII文字と区切り・空白文字は1文字、
	 * それ以外の文字は3文字分として数えます。
	 */
	private String
	cutOver127(
			final String	name)
	{
		StringBuilder	sb = new StringBuilder();

		final int	fmax = 127; // 最大文字数
		int	f = 0;

		for (int	i = 0; i < name.length() && f < fmax; i++) {
			char	c = name.charAt(i);
			switch (c) {
			case ' ':	case '!':
			case '=': case '#':	case ':':
			case '\n':	case '\f':	case '\r': case '\t':
				sb.append(c); ++f; break;
			default:
				if (c <= '=' || c >= 127) {
					if (c >= ' ' && c <= '~') {
						// そのまま文字を渡す。
						sb.append(c); ++f;
					} else {
						// 3文字分として数え、上限を越えない場合のみ追加する。
						if (f + 3 < fmax + 1)
							sb.append(c);
						f += 3;
					}
				} else {
					sb.append(c); ++f;
				}
				break;
			}
		}
		return	sb.toString();
	}

	/**   --------------------------------------------------------
	 *    アプリケーション固有のプロパティを取得します。
	 *
	 *    @param propkey プロパティのキー指定
	 *    @param propDefault プロパティが無い場合のデフォルト指定
	 *    @return 指定したキーに対応したプロパティの値
	 *  -------------------------------------------------------- */
	private String
	xGetProp(
		String	propkey,
		String	propDefault)
	{
		return	C.zGetProp((IProject) getElement(), propkey, propDefault);
	}

	// 指定されたキーのプロパティに指定されたプロパティ値を設定します。
	private void xSetProp(String propKey, String propVal){
		C.zSetProp((IProject) getElement(), propKey, propVal);
	}

	// もし引数が1の場合は、エントリ・メソッド指定が有効になるように
	// フィールドを色付きにします。
	final void
	xSetSelection(int	entry)
	{
		fld4EntryMethod.setEnabled(entry == 1);
	}

	/**   --------------------------------------------------------
	 *    設定プロパティをnanoapp.confに保存します。
	 *  -------------------------------------------------------- */
	static void
	zSavePropertyToConfigFile(
		IProject	project)
	{
		Properties	prop = new Properties();
			// 目的とするプロパティをそっくり格納。
		prop.setProperty("CapModuleName", //$NON-NLS-1$
				C.zGetProp(project, "CapModuleName", "MYMODULE")); //$NON-NLS-1$ //$NON-NLS-2$
		prop.setProperty("CapModuleVendor", //$NON-NLS-1$
				C.zGetProp(project, "CapModuleVendor", "VENDORNAME")); //$NON-NLS-1$ //$NON-NLS-2$
		prop.setProperty("CapModuleVersion", //$NON-NLS-1$
				C.zGetProp(project, "CapModuleVersion", "1.0")); //$NON-NLS-1$ //$NON-NLS-2$
		prop.setProperty("CapModuleEntrySelectionNo", //$NON-NLS-1$
				C.zGetProp(project, "CapModuleEntrySelectionNo", "1")); //$NON-NLS-1$ //$NON-NLS-2$
		prop.setProperty("CapModuleMethodEntryName", //$NON-NLS-1$
				C.zGetProp(project, "CapModuleMethodEntryName", "pkg/A#func()V")); //$NON-NLS-1$ //$NON-NLS-2$
		prop.setProperty("CapKeepClass", //$NON-NLS-1$
				C.zGetProp(project, "CapKeepClass", "pkg/A#func()V")); //$NON-NLS-1$ //$NON-NLS-2$

		IFile	file = project.getFile("nanoapp.conf"); //$NON-NLS-1$
		try {
			FileOutputStream	fos =
				new FileOutputStream(file.getLocation().toPortableString());
			try {
				prop.store(fos, "Please do not edit this file directly."); //$NON-NLS-1$
			} finally {
				fos.close();
			}
		}
		catch (IOException e) {
			// nanoapp.confの出力に失敗しても無視する。
		}
	}

	/**   --------------------------------------------------------
	 *    設定プロパティをnanoapp.confから読み込み、
	 *    プロジェクトのプロパティに設定します。
	 *  -------------------------------------------------------- */
	static void
	zLoadPropertyFromConfigFile(
		IProject	project)
	{
		IFile	file = project.getFile("nanoapp.conf"); //$NON-NLS-1$
		if (file.exists()) {
			Properties	prop = new Properties();
			try {
				FileInputStream	fis =
					new FileInputStream(file.getLocation().toPortableString());
				try {
					prop.load(fis);
					String	value;
					value = prop.getProperty("CapModuleName"); //$NON-NLS-1$
					if (value != null)
						C.zSetProp(project, "CapModuleName", value); //$NON-NLS-1$
					value = prop.getProperty("CapModuleVendor"); //$NON-NLS-1$
					if (value != null)
						C.zSetProp(project, "CapModuleVendor", value); //$NON-NLS-1$
					value = prop.getProperty("CapModuleVersion"); //$NON-NLS-1$
					if (value != null)
						C.zSetProp(project, "CapModuleVersion", value); //$NON-NLS-1$
					value = prop.getProperty("CapModuleEntrySelectionNo"); //$NON-NLS-1$
					if (value != null)
						C.zSetProp(project, "CapModuleEntrySelectionNo", value); //$NON-NLS-1$
					value = prop.getProperty("CapModuleMethodEntryName"); //$NON-NLS-1$
					if (value != null)
						C.zSetProp(project, "CapModuleMethodEntryName", value); //$NON-NLS-1$
					value = prop.getProperty("CapKeepClass"); //$NON-NLS-1$
					if (value != null)
						C.zSetProp(project, "CapKeepClass", value); //$NON-NLS-1$
				} finally {
					fis.close();
				}
			}
			catch (IOException e) {
				// nanoapp.confの読み込みに失敗しても無視する。
			}
		}
	}
}
