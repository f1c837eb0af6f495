/*
 * Adds the Java-specific step of a new-project wizard, working from the project name and location
 * entered on a preceding WizardNewProjectCreationPage. initJavaProject reads that page and the JDT
 * source/output folder preferences, then hands the project handle, output folder and three
 * classpath entries to the inherited init. It runs each time the page is shown, or at finish if
 * the page is not visible. zReqFinish then creates and opens the project through the wizard
 * container, lets the inherited configureJavaProject apply that classpath, and adds the Java
 * nature and the plugin's own nature.
 */
package jp.co.belsabex.nano.plugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.wizards.JavaCapabilityConfigurationPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/** プロジェクト作成ウィザードページ */
final class ProjectWizardPage extends JavaCapabilityConfigurationPage {

    /**
     * Source of the project handle, the default-location flag and the custom location path.
     */
    private WizardNewProjectCreationPage mainpage;
    /**
     * Null means the workspace default location; it is a field so the anonymous runnable below can
     * read it.
     */
    private IProjectDescription desc;
    private IProject project;
    private IJavaProject javaProject;
    /**
     * Last visibility passed to setVisible; zReqFinish re-runs initJavaProject when this is false.
     */
    private boolean fVisible;

    /** コンストラクタ */
    public ProjectWizardPage(final WizardNewProjectCreationPage mainpage) {
        this.mainpage = mainpage;
    }

    @Override
    public void setVisible(final boolean visible) {
        // Initialising on every show picks up a name or location changed on the first page since
        // the last visit; on failure the method returns before super.setVisible, so the page is
        // not shown and fVisible keeps its old value.
        if( visible ) {
            try {
                this.initJavaProject();
            } catch (CoreException e) {
                return;
            }
        }
        this.fVisible = visible;
        super.setVisible(visible);
    }

    /**
     * プロジェクトを作成します。
     */
    public boolean zReqFinish(final IWizardContainer container) {
        // A page that was never shown, or was left again, has not set up the classpath for the
        // current name, so it is done here first.
        if( !this.fVisible ) {
            try {
                this.initJavaProject();
            } catch (CoreException e1) {
                return false;
            }
        }

        // Reset on each call so a location from an earlier attempt is not reused when defaults are
        // now on.
        desc = null;
        if (!this.mainpage.useDefaults()) {
            IPath projectLocationPath = this.mainpage.getLocationPath();
            // A description is only needed to carry a custom location; its name must match the
            // handle's name.
            desc = this.project.getWorkspace().newProjectDescription(this.project.getName());
            desc.setLocation(projectLocationPath);
        }

        // Order matters: the project must exist and be open before configureJavaProject can write
        // its Java settings.
        IRunnableWithProgress op = new IRunnableWithProgress() {
            @Override
            public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    ProjectWizardPage.this.project.create(desc, monitor);
                    ProjectWizardPage.this.project.open(monitor);
                    configureJavaProject(monitor);

                } catch (CoreException e) {
                    // Wrapped because run may only throw InvocationTargetException or
                    // InterruptedException; the finally block always ends the monitor.
                    throw new InvocationTargetException(e);
                } finally {
                    monitor.done();
                }
            }
        };
        try {
            // Runs in a forked thread with cancel disabled, so InterruptedException is not
            // expected from the user.
            container.run(true, false, op);
        } catch (InterruptedException e) {
            return false;
        } catch (InvocationTargetException ex) {
            // The wrapped CoreException holds the message worth showing.
            Throwable realException = ex.getTargetException();
            MessageDialog.openError(this.getShell(), "Error", realException.getMessage());
            return false;
        }

        // NATUREの追加
        try {
            try {
                // The Java nature goes first and is appended; the plugin nature is then put in
                // front, so it ends up first. A RuntimeException aborts with false, while a
                // CoreException from either call is reported by the outer catch and the method
                // still goes on to return true.
                addNatureToProjectDescription(this.project, JavaCore.NATURE_ID);
            } catch (RuntimeException e) {
                MessageDialog.openError(this.getShell(), "Error of the addition of nature:" + JavaCore.NATURE_ID + ".", e.getMessage());
                return false;
            }
            try {
                addNatureToProjectDescription(this.project, "NanoJBlendPlugin.Natures");
            } catch (RuntimeException e) {
                MessageDialog.openError(this.getShell(), "Error of the addition of nature:NanoJBlendPlugin.Natures.", e.getMessage());
                return false;
            }

        } catch (CoreException e) {
            MessageDialog.openError(this.getShell(), "Error", e.getMessage());
        }

        this.setupFinal();

        return true;
    }

    /** プロジェクトにNATUREを追加します。NANOJBLENDのNATUREは先頭に追加します。 */
    private static void addNatureToProjectDescription(
                IProject project, String natureId) throws CoreException {
        // Does nothing if the nature is already present, so repeated calls add no duplicates.
        // Example: natures {javanature} plus "NanoJBlendPlugin.Natures" gives
        // {NanoJBlendPlugin.Natures, javanature}; any other id is appended at the end.
        if (!project.hasNature(natureId)) {
            IProjectDescription description = project.getDescription();
            String[] natures = description.getNatureIds();
            String[] newNatures = new String[natures.length + 1];
            if (natureId.equals("NanoJBlendPlugin.Natures")) {
                System.arraycopy(natures, 0, newNatures, 1, natures.length);
                newNatures[0] = natureId;
            }
            else {
                System.arraycopy(natures, 0, newNatures, 0, natures.length);
                newNatures[natures.length] = natureId;
            }
            description.setNatureIds(newNatures);
            project.setDescription(description, null);
        }
    }

    /** プロジェクト作成後の最終設定
     */
    private void setupFinal() {
    }

    /**
     * Only computes and stores the classpath setup; the project may not exist yet, since
     * getProjectHandle returns a handle only.
     */
    private void initJavaProject() throws CoreException {
        this.project = this.mainpage.getProjectHandle();
        this.javaProject = JavaCore.create(this.project);
        IPreferenceStore jdtStore = PreferenceConstants.getPreferenceStore();
        String srcFolderName = jdtStore.getString(PreferenceConstants.SRCBIN_SRCNAME);
        String binFolderName = jdtStore.getString(PreferenceConstants.SRCBIN_BINNAME);
        boolean useSrcBinFolders = jdtStore.getBoolean(PreferenceConstants.SRCBIN_FOLDERS_IN_NEWPROJ);

        // With separate folders turned off or an empty name, the project root serves as the source
        // or output folder.
        IResource srcFolder = (useSrcBinFolders && (srcFolderName.length() != 0)) ? this.project.getFolder(srcFolderName) : this.project;
        IResource binFolder = (useSrcBinFolders && (binFolderName.length() != 0)) ? this.project.getFolder(binFolderName) : this.project;

        // ソースフォルダ、resフォルダ、ベースクラスのコンテナ
        int numSourceEntries = 3;
        // Holds the source folder, the res folder and the base-class container, in that order.
        IClasspathEntry[] entries = new IClasspathEntry[numSourceEntries];
        IPath srcPath = srcFolder.getFullPath();
        IPath[] exclusionPatterns = { Path.fromPortableString("**/.svn/*") };
        // When the root is itself the source folder, res/ must be excluded from it, because JDT
        // rejects a source folder nested in another unless the outer one excludes it; .svn content
        // is excluded in every case.
        entries[0] = JavaCore.newSourceEntry(srcPath, (srcFolder == this.project)
                ? new IPath[] { exclusionPatterns[0], Path.fromPortableString("res/") } : exclusionPatterns);
        entries[1] = JavaCore.newSourceEntry(this.project.getFolder("res").getFullPath(), exclusionPatterns);
        // Resolved later by TheClasspathContainerInitializer, which fills it from the plugin
        // preferences.
        entries[2] = JavaCore.newContainerEntry(new Path(TheClasspathContainerInitializer.CONTAINER_ID));

        try {
            this.init(this.javaProject, binFolder.getFullPath(), entries, true);
        } catch (Exception e) {
            // The full stack trace is turned into a string, using the platform default charset, so
            // the dialog can show it.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(os);
            e.printStackTrace(ps);
            byte[] bytes = os.toByteArray();
            String msg = new String(bytes);
            MessageDialog.openError(this.getShell(), "Error", msg);

            C.zThrowCoreException("Error");
        }
    }

}
