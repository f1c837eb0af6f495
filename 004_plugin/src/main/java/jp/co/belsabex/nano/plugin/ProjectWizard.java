/*
 * Defines the new-project wizard: the constructor sets the window title and default page image,
 * addPages adds the standard project-name page and builds a ProjectWizardPage around it, and
 * performFinish hands completion to that page. addPages must run before performFinish, because
 * javapage is only assigned there.
 */
package jp.co.belsabex.nano.plugin;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

public class ProjectWizard extends Wizard implements INewWizard {

    private ProjectWizardPage javapage;
    
    private static final String MYNAME = "プロジェクト・ウィザード";

    public ProjectWizard() {
        super();
        setWindowTitle(CMSG.WIZARD_TITLE);
        setDefaultPageImageDescriptor(Activator.getImageDescriptor("icons/NanoLOGO.png"));
    }

    /**
     * フレームワーク側から呼び出し
     * 開始時選択オブジェクトの参照。
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    /**
     * フレームワーク側から呼び出し
     * プロジェクト作成ウィザード画面に表示するページを動的に追加。
     */
    public void addPages() {
        WizardNewProjectCreationPage mainpage
        	= new WizardNewProjectCreationPage( CMSG.WIZARD_MAIN_PAGE );
        mainpage.setTitle( CMSG.WIZARD_CREATE_NEW_PROJECT );
        mainpage.setDescription( CMSG.WIZARD_INPUT_PROJECT_NAME );
        addPage( mainpage );
        javapage = new ProjectWizardPage( mainpage );
    }
    
    /**
     * フレームワーク側から呼び出し
     * 完了ボタンが押下されたときのフレームワークからのコールバック
     */
    public boolean performFinish() {
        // Passes the wizard's container to zReqFinish and returns its result, which tells the
        // framework whether finishing succeeded and the wizard may close.
        return javapage.zReqFinish( getContainer() );
    }
}
