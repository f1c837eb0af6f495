/*
 * Wizard page used when the user adds the base-class container from the build path UI. It shows an
 * empty composite. finish builds a container entry for
 * TheClasspathContainerInitializer.CONTAINER_ID, stores it for getSelection, and sets a null
 * container for the project so JDT resolves it again through the initializer on next access.
 */
package jp.co.belsabex.nano.plugin;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/** クラスパスコンテナページ。
 *  Javaプロジェクト作成ウィザードのクラスパスページで
 *  「nanoJBlend Base Classes 」を指定されたときに表示されます。
 * 「クラスパスに追加」ボタンを押した際に表示されます。
 * Eclipseに登録するのはID （＝jp.co.belsabex.nano.plugin.TheClasspathContainerInitializer.CONTAINER_ID）
 * だけです。これをクラスパスにセットします。
 */
public class TheClasspathContainerPage
                extends WizardPage
                        implements IClasspathContainerPage, IClasspathContainerPageExtension {
    /**
     * Set by initialize; finish binds the container for this project only.
     */
    private IJavaProject javaProject;
    /**
     * Comes from finish, or from setSelection when an existing entry is being edited.
     */
    private IClasspathEntry containerEntryResult;

    private static final String MYNAME = "クラスコンテナページ";

    public TheClasspathContainerPage() {
        // The same text serves as page name and title.
        super("nanoJBlend Base Classes");
        this.setTitle("nanoJBlend Base Classes");
        this.setDescription("nanoJBlend Base Classes をクラスパスに追加します。");
    }

    @Override
    public void initialize(final IJavaProject project, final IClasspathEntry[] currentEntries) {
        this.javaProject = project;
    }

    @Override
    public boolean finish() {
        // Must equal the initializer's ID, or the entry would resolve to nothing.
        IPath path = new Path(TheClasspathContainerInitializer.CONTAINER_ID);
        this.containerEntryResult = JavaCore.newContainerEntry(path);
        // コンテナの中身はnullとしてプロジェクトに設定します。
        IClasspathContainer[] containers = new IClasspathContainer[1];
        try {
            JavaCore.setClasspathContainer(this.containerEntryResult.getPath(),
                                                                        new IJavaProject[] { this.javaProject },
                                                                        containers, null);
        } catch (JavaModelException e) {
            // A failure is only printed, and finish still returns true, so the entry is added
            // regardless.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public IClasspathEntry getSelection() {
        // finish()のタイミングでRESULTにも設定されているのでそこから取得します。
        return this.containerEntryResult;
    }

    @Override
    public void setSelection(final IClasspathEntry containerEntry) {
        this.containerEntryResult = containerEntry;
    }

    @Override
    public void createControl(final Composite parent) {
        // 空のコンポジットのみ配置します。
        Composite composite = new Composite(parent, SWT.NONE);
        // A control is needed because the wizard expects setControl to be called, even if the page
        // has nothing to configure.
        composite.setLayout(new GridLayout());
        this.setControl(composite);
    }

}
