/*
 * Builds a CAP file from a Java project by running a romizer JAR in a child JVM, then uses the
 * launch mode to choose what follows: stop there, run the CAP under a local VM executable, run it
 * under a debug VM with a socket-attach remote Java debug launch, or pass it to a remote agent
 * JAR. launch reads settings from the launch configuration and the plug-in preference store, and
 * decides from a stored timestamp whether the CAP is stale. It then builds the romizer argument
 * list, with xAddBaseClasses appending dependency paths recursively, and waits for each child
 * process by polling or blocking. Missing or malformed settings are reported by throwing
 * CoreException, which ends the launch.
 */
package jp.co.belsabex.nano.plugin;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class TheLaunchConfigurationDelegate extends LaunchConfigurationDelegate {
	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		// Ten work units in total; five are marked done at 235, once the CAP step is over.
		monitor.beginTask("ああああ", 10);

		// 設定値の取得
		String projName = configuration.getAttribute(C.LAUNCHATTR.KEY_PROJECT_NAME,"<unname>");
		IJavaProject javaProject = C.zGetJavaProjectByName(projName);
		IProject project = javaProject.getProject();
		// The target device defaults to the Windows value; only NANO_TARGET_DEVICE_NETWORK selects
		// the remote agent branch, and remoteAddr is read only there.
		String	tgtDev = configuration.getAttribute("NANO_TARGET_DEVICE","NANO_TARGET_DEVICE_WINDOWS");
		String	remoteAddr = configuration.getAttribute("NANO_NETWORK_ADDR","localhost");

		// Preferences の取得
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		// もし CAP ファイルが無ければ作成
		boolean fNeedCapBuild = true;
		// The CAP is expected at <project>/<projectName>.cap, the same relative name later passed
		// as -o while the project folder is the working directory.
		IFile file = project.getFile(project.getName() + ".cap");
		File capfile = file.getLocation().toFile();
		// Staleness rule: with no CAP, the current time is stored and a build runs; with a CAP but
		// a stored time of 0, the time is stored and a build still runs; otherwise the build is
		// skipped when the CAP's mtime is at or after the stored time, e.g. stored 1000 and CAP at
		// 1500 means skip, stored 2000 means rebuild.
		if( capfile.exists() ) {
			
			// CAPファイルが生成されている場合
			
			// CAPファイルに関連する Eclipse リソースの最新更新日の取得
			long ms = capfile.lastModified();
			// 最終 CAP ファイル生成に利用した Eclipse リソースの最新更新日の取得
			long prev_ms = Long.parseLong(C.zGetProp(project,"CapInputBuildDate","0"));
			if( prev_ms == Long.parseLong("0") ) {
				// CAP データ生成が未経験の場合
				C.zSetProp(project,"CapInputBuildDate",Long.toString(System.currentTimeMillis()));
			}
			else {
				// The stored time is taken before the romizer runs, so a CAP written by that build
				// has a later or equal mtime and passes this test on the next launch.
				if( ms >= prev_ms ) {
					// リソース類が更新されていなければ作成は止める
					fNeedCapBuild = false;
				}
			}
		}
		else {
			C.zSetProp(project,"CapInputBuildDate",Long.toString(System.currentTimeMillis()));
		}
		// Used to turn workspace-relative output folder paths into filesystem locations.
		IWorkspaceRoot wsroot = ResourcesPlugin.getWorkspace().getRoot();

		// CAP ファイルの作成
		if( fNeedCapBuild ) {
			// CAP ファイルを作成
			
			// 現在環境の VM インストール情報を取得
			IVMInstall vmInstall = JavaRuntime.getDefaultVMInstall();
			// Without a default VM install or runner, the build is skipped with no message, and
			// the mode branches below use whatever CAP already exists.
			if( vmInstall != null ) {
				// JRE があり、正常なパスが設定されている場合
				
				IVMRunner vmRunner = vmInstall.getVMRunner(ILaunchManager.RUN_MODE);
				if( vmRunner != null ) {
					// コンソールにイベントレコードを出力するクラスの場合

					// ロマイザの JAR を指定
					String TGTJAR =  store.getString("NJB.RomizerJar");
					// The romizer JAR path from preference NJB.RomizerJar becomes the only
					// classpath entry of the child JVM.
					if( TGTJAR == null || TGTJAR.length() == 0 ) {
						C.zThrowCoreException("ロマイザ / CAP ビルダ JAR ファイルが設定されておりません。");
					}
					String ROMIZER_CLASSPATHs[] = { TGTJAR };
					
					// 引数の指定
					Vector vecArguments = new Vector();
					IPath bindir = javaProject.getOutputLocation();
					vecArguments.add("-i");
					// -i names the project's compiled class output folder as a filesystem path.
					vecArguments.add(wsroot.getFolder(bindir).getLocation().toPortableString());
					
					// If no CapModuleName is stored yet, the property page loader runs first so
					// the values below can be read.
					if( C.zGetProp(project,"CapModuleName",null) == null ) {
						// プロジェクト情報のロードを強制
						ThePropertyPage.zLoadPropertyFromConfigFile(project);
					}

					String modName = C.zGetProp(project,"CapModuleName",null);
					if( modName == null || modName.length() == 0 ) {
						C.zThrowCoreException("CAP モジュール名が設定されておりません。");
					}
					String modVendor = C.zGetProp(project,"CapModuleVendor",null);
					if( modVendor == null || modVendor.length() == 0 ) {
						C.zThrowCoreException("CAP モジュールのベンダ名が設定されておりません。");
					}
					String modVer = C.zGetProp(project,"CapModuleVersion",null);
					// The version must be at least three characters: "1.0" passes, "10" fails; the
					// three values are joined as vendor:name:version, e.g. "v:m:1.0".
					if( modVer == null || modVer.length() < 3 ) {
						C.zThrowCoreException("CAP モジュールバージョンが不正です。");
					}

					vecArguments.add("-module");
					vecArguments.add(modVendor+":"+modName+":"+modVer);
					
					String typeStr = C.zGetProp(project,"CapModuleEntrySelectionNo",null);
					if( typeStr == null || typeStr.length() == 0 ) {
						C.zThrowCoreException("プロパティの情報が不正です。1");
					}
					
					int			typeID = 0;
					try {
						typeID = Integer.parseInt(typeStr);
					}
					catch( NumberFormatException e ) {
						C.zThrowCoreException("プロパティの情報が不正です。2");
					}
					// Only 1 or 2 is accepted; 1 adds an explicit entry class and method, while 2
					// adds neither.
					if( typeID < 1 || typeID > 2 ) {
						C.zThrowCoreException("プロパティの情報が不正です。3");
					}
					
					if( typeID == 1 ) {
						String CAP_ENTRY_METHOD = C.zGetProp(project,"CapModuleMethodEntryName",null);
						int			index = 0;
						// The entry is split at the first '#': "app.Main#start" gives -entry
						// app.Main -method start; a value without '#' fails the launch.
						if( CAP_ENTRY_METHOD == null ||
							CAP_ENTRY_METHOD.length() == 0 ||
							(index=CAP_ENTRY_METHOD.indexOf('#')) == -1
						)
						{
							C.zThrowCoreException("エントリ・メソッドが不正です。");
						}
						
						String className = CAP_ENTRY_METHOD.substring(0,index);
						String mtdName = CAP_ENTRY_METHOD.substring(index+1);

						vecArguments.add("-entry");
						vecArguments.add(className);
						vecArguments.add("-method");
						vecArguments.add(mtdName);
					}
					
					// Keep classes are space-separated: "a.B c.D" becomes -keep a.B -keep c.D; an
					// empty or blank value adds nothing.
					String KEEP_CLASSES = C.zGetProp(project,"CapKeepClass",null);
					if( KEEP_CLASSES != null ) {
						StringTokenizer token = new StringTokenizer(KEEP_CLASSES," ");
						while( token.hasMoreTokens() ) {
							String keepClass = token.nextToken();
							vecArguments.add("-keep");
							vecArguments.add(keepClass);
						}
					}

					// 依存クラスの引数追加
					xAddBaseClasses(vecArguments,javaProject);

					// res パスの追加
					IClasspathEntry[] entries = javaProject.getRawClasspath();
					// -res res is added only when a source folder on the raw classpath is exactly
					// <project>/res; the relative path resolves against the working directory set
					// at 210.
					if( entries != null ) {
						for( int i=0; i<entries.length; i++ ) {
							IClasspathEntry entry = entries[i];
							if( entry.getEntryKind() == IClasspathEntry.CPE_SOURCE ) {
								if( entry.getPath().equals(project.getFolder("res").getFullPath()) ) {
									vecArguments.add("-res");
									vecArguments.add("res");
								}
							}
						}
					}
					
					vecArguments.add("-o");
					vecArguments.add(project.getName()+".cap");

					// ロマイザの実行
					VMRunnerConfiguration vmConfig =
						new VMRunnerConfiguration("avm.romize.main.CapBuilder",
									ROMIZER_CLASSPATHs);
					// The project folder as working directory makes the relative -o and -res paths
					// land inside the project.
					vmConfig.setWorkingDirectory(javaProject.getProject().getLocation().toPortableString());
					
					String args[] = new String[vecArguments.size()];
					System.arraycopy(vecArguments.toArray(),0,args,0,args.length);
					vmConfig.setProgramArguments(args);
					// run returns once the child starts, so the loop polls every 500 ms until the
					// launch terminates; an interrupt is printed and polling continues.
					vmRunner.run(vmConfig,launch,null);
					while( launch.isTerminated() == false ) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Only the first process's exit code is checked, and a non-zero code fails the
					// launch; with no processes, no check is made.
					IProcess processes[] = launch.getProcesses();
					if( processes != null && processes.length > 0 ) {
						int rtncode = processes[0].getExitValue();
						if( rtncode != 0 ) {
							C.zThrowCoreException("CAP ファイルの生成に失敗しました。");
						}
					}
				}
			}

		}
		
		monitor.worked(5);
		
		//======================================================
		// 実行分岐
		//======================================================

		if( mode.equals("capbuild") ) {
			// When the build was skipped, a new console titled with the project and current time
			// is created, shown, and told the CAP is current; when a build ran, its output is
			// already attached to this launch.
			if( ! fNeedCapBuild ) {
				Date date = new Date();
				DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				MessageConsole con = new MessageConsole(
						"<終了>" + project.getName() + " [" + "nanoJBlend ローダブル・アプリケーション"
								+ "] (" + df.format(date) + ")",null);
				ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { con });
				MessageConsoleStream stream = con.newMessageStream();
				stream.println("CAP ファイルをビルドする必要はありません。\n（最新の状態で生成済み）");
				IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if( win != null ) {
					IWorkbenchPage page = win.getActivePage();
					if( page != null ) {
						try {
							// A PartInitException is ignored; showConsoleView below still asks for
							// the console.
							page.showView("org.eclipse.ui.console.ConsoleView",null,IWorkbenchPage.VIEW_ACTIVATE);
						} catch( PartInitException e ) {
						}
					}
				}
				ConsolePlugin.getDefault().getConsoleManager().showConsoleView(con);
			}
		}
		else
		{
			// 実行ファイル名作成
			String strcapfile = project.getFile(project.getName() + ".cap").getLocation().toPortableString();
	
			// Any mode other than capbuild and debug, such as run, takes the else branch.
			if( mode.equals("debug") ) {
			
				//======================================================
				// デバッグモードの実行
				//======================================================

				String vmexec_g =  store.getString("NJB.VmExecJDWP");

				// The debug VM executable from NJB.VmExecJDWP gets the CAP path as its only
				// argument and runs in the project folder.
				String cmdarray[] = new String[2];
				cmdarray[0] = vmexec_g;
				cmdarray[1] = strcapfile;
				Process process = null;
				try {
					process = Runtime.getRuntime().exec(cmdarray,null,
									javaProject.getProject().getLocation().toFile());
					try {
						// exitValue returns only if the process has already ended, which counts as
						// a failed start; the IllegalThreadStateException thrown for a live
						// process is the success path.
						process.exitValue();
						C.zThrowCoreException("nanoJBlend デバッグ用実行ファイルの実行に失敗いたしました。");
						return;
					} catch( IllegalThreadStateException e ) {
						// 問題なし
					}
				}catch( IOException e ) {
					C.zThrowCoreException("nanoJBlend デバッグ用実行ファイルの実行に失敗いたしました。");
					return;
				}

				try {
					// デバッグ用ランチ・コンフィギュレーションの生成
					ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
					Map connectMap = new HashMap();
					// The attach target is fixed at localhost:8001, independent of
					// NANO_NETWORK_ADDR, so the VM started above must listen there.
					connectMap.put("port", "8001");
					connectMap.put("hostname", "localhost");
					ILaunchConfigurationType type = manager.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_REMOTE_JAVA_APPLICATION);
					// A working copy with no container; it is launched directly below and never
					// saved with doSave.
					ILaunchConfigurationWorkingCopy wc = type.newInstance(null, manager.generateUniqueLaunchConfigurationNameFrom(project.getName()));
					wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE,true);
					wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME,project.getName());
					wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_CONNECTOR,IJavaLaunchConfigurationConstants.ID_SOCKET_ATTACH_VM_CONNECTOR);
					wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP,connectMap);
					// コンソールの接続とポーリング
					// The VM joins this launch before the attach: a launch whose processes have all
					// ended (the CAP build) is removed when the debug launch is added.
					DebugPlugin.newProcess(launch,process,CMSG.getLaunchTitleOfDebugModeExecute(project.getName()));
					// The VM opens its debug port a moment after it starts: the attach is retried
					// every 500 ms, for up to 10 s.
					for (int i = 0; ; i++) {
						try {
							wc.launch("debug",monitor);
							break;
						} catch (CoreException e) {
							// Attach attempts run for i = 0 to 20, which is 21 tries with 500 ms
							// sleeps between them; the 21st failure, or an interrupt, rethrows the
							// last CoreException.
							if (i == 20) throw e;
							try { Thread.sleep(500); } catch (InterruptedException ie) { throw e; }
						}
					}
					
						// Blocks the launch thread until the VM exits; the finally below destroys
						// the process whether the wait ends, the attach fails, or anything throws.
						try {
							// 終了を待つ
							process.waitFor();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
				finally {
					process.destroy();
				}
	
			}
			else {
				// Network target: the remote agent JAR runs in a child JVM with -addr <remoteAddr>
				// -nojdwp <CAP path>.
				if( tgtDev.equals("NANO_TARGET_DEVICE_NETWORK") ) {
		
					//======================================================
					// リモート実行
					//======================================================

					IVMInstall vmInstall = JavaRuntime.getDefaultVMInstall();
					// Without a default VM or runner, this branch does nothing and launch returns.
					if( vmInstall != null ) {
						// JRE があり、正常なパスが設定されている場合
						
						IVMRunner vmRunner = vmInstall.getVMRunner(ILaunchManager.RUN_MODE);
						if( vmRunner != null ) {
							// コンソールにイベントレコードを出力するクラスの場合
		
							// リモート実行エージェント JAR の指定
							String TGTJAR =  store.getString("NJB.RemoteAgent");
							if( TGTJAR == null || TGTJAR.length() == 0 ) {
								C.zThrowCoreException("nanoJBlend 遠隔実行エージェント JAR ファイルが設定されておりません。");
							}
							String ROMIZER_CLASSPATHs[] = { TGTJAR };
							
							// 引数の指定
							Vector vecArguments = new Vector();
							
							vecArguments.add("-addr");
							vecArguments.add(remoteAddr);
							
							vecArguments.add("-nojdwp");
		
							vecArguments.add(strcapfile);
							
							// リモート実行エージェントの実行
							VMRunnerConfiguration vmConfig =
								new VMRunnerConfiguration("mkIII.MkIIIHostMain",
											ROMIZER_CLASSPATHs);
							vmConfig.setWorkingDirectory(javaProject.getProject().getLocation().toPortableString());
							
							String args[] = new String[vecArguments.size()];
							System.arraycopy(vecArguments.toArray(),0,args,0,args.length);
							vmConfig.setProgramArguments(args);
							vmRunner.run(vmConfig,launch,null);
							// Same 500 ms polling as the build; the return below ends the launch
							// only after the agent has terminated.
							while( launch.isTerminated() == false ) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							return;
						}
					}
				}
				else {
					
					//======================================================
					// ノーマル実行
					//======================================================
		
					String vmexec =  store.getString("NJB.VmExec");
	
					// Normal run: NJB.VmExec with the CAP path; the process is registered with the
					// launch so its output reaches the console, then waited on.
					String cmdarray[] = new String[2];
					cmdarray[0] = vmexec;
					cmdarray[1] = strcapfile;
					try {
						Process process = Runtime.getRuntime().exec(cmdarray,null,
										javaProject.getProject().getLocation().toFile());
						DebugPlugin.newProcess(launch,process,CMSG.getLaunchTitleOfExecute(project.getName()));
							try {
								// 終了を待つ
								process.waitFor();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					}catch( IOException e ) {
						C.zThrowCoreException("nanoJBlend 実行ファイルの実行に失敗いたしました。");
					}
				}	// if( tgtDev.equals(".....") )
			}	// if( mode.equals("debug") ... else
		}	// if( mode.equals("capbuild") ... else
	}

	/*******************************************************************/

	private void xAddBaseClasses(Vector vecArguments,IJavaProject javaProject)
			throws JavaModelException
	{
		// Walks the resolved classpath, ignoring unresolved entries. Each project entry adds -base
		// with that project's output folder and then recurses into that project's classpath, so
		// indirect dependencies follow the project that needs them. Each library entry adds
		// -basejar; other kinds add nothing. Example: A needs B, and B needs lib.jar, which gives
		// -base <B output> -basejar lib.jar.
		IClasspathEntry classpaths[] = javaProject.getResolvedClasspath(true);

		for( int i=0; i<classpaths.length; i++ ) {
			IClasspathEntry entry = classpaths[i];
			
			if( entry.getEntryKind() == IClasspathEntry.CPE_PROJECT ) {
				// Eclipse Java Project
				
				IWorkspaceRoot wsroot = ResourcesPlugin.getWorkspace().getRoot();

				// A project entry's path has the form "/B", and that string is used as the project
				// name.
				IJavaProject refJavaProject = C.zGetJavaProjectByName(entry.getPath().toString());
				IPath bindir = refJavaProject.getOutputLocation();
				String basedir = wsroot.getFolder(bindir).getLocation().toPortableString();
				vecArguments.add("-base");
				vecArguments.add(basedir);
				
				xAddBaseClasses(vecArguments,refJavaProject);	// get-recursive
			}
			else if( entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY ) {
				// プロジェクト外のローカル・ファイルシステム Java JAR のみ対応
				
				vecArguments.add("-basejar");
				// The library path is passed exactly as the classpath entry holds it.
				vecArguments.add(entry.getPath().toPortableString());
			}
		}
	}
}
