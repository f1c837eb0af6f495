/*
 * Holds the project names, file names, paths and Makefile text that the Java page uses to find,
 * copy and patch the base application files.
 */
package jp.co.belsabex.nano.wizard.wizards;

public class nanoNewWizardConstants 
{
	public static final String[] REQUIRED_PROJECTS = { "vmclasses" };
	public static final String[] COPY_FILES = { "Makefile", "config.gmk", "src/startup.java" };
	public static final String BASEAPP = "../app/baseApp";
	public static final String DEFAULT_PATH = "C:/nano/app/baseApp";
	public static final String TOP_PATH = "TOP = ../..";
	public static final String TOP = "TOP = ";
	public static final String NL = "\n";
}
