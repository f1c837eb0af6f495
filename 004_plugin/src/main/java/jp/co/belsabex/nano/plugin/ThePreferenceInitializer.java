/*
 * Registers an empty-string default for each of the eight NJB path keys in the plugin preference
 * store, so reads before any value is saved, and the preference page's restore-defaults, give
 * empty strings.
 */
package jp.co.belsabex.nano.plugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * 設定ダイアログの初期化を行う。
 */
public final class ThePreferenceInitializer
			extends AbstractPreferenceInitializer
{
	public ThePreferenceInitializer() {}

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		String	sNil = "";

		store.setDefault("NJB.SDKDir",		sNil);
		store.setDefault("NJB.RomizerJar",	sNil);
		store.setDefault("NJB.VmExec",		sNil);
		store.setDefault("NJB.VmExecJDWP",	sNil);
		store.setDefault("NJB.RemoteAgent",	sNil);
		store.setDefault("NJB.BaseClassesJar", sNil);
		store.setDefault("NJB.BaseClassesSrc", sNil);
		store.setDefault("NJB.BaseClassesJavadoc", sNil);
	}
}
