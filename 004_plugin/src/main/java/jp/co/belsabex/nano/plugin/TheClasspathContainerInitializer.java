/*
 * Supplies the "nanoJBlend Base Classes" classpath container for a Java project. initialize
 * creates one container object per call and binds it to the given project under containerPath. The
 * container reads the plugin preferences whenever JDT asks for its entries and returns one library
 * entry for the configured jar, with optional source and javadoc. It rebuilds the entries only
 * when the jar setting differs from the last one it used.
 */
package jp.co.belsabex.nano.plugin;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;

/** クラスパスコンテナ初期化子。
 * プロジェクトにクラスパスコンテナを設定します。
 */
public class TheClasspathContainerInitializer extends ClasspathContainerInitializer {

    /**
     * The path under which the new-project wizard and the container page add this container to a
     * project's classpath.
     */
    public static final String CONTAINER_ID = "NanoJBlendPlugin.BaseClasses";

    private static final String MYNAME = "クラスパスコンテナ初期化子";

    /**
     * 指定クラスパスコンテナを初期化します。
     */
    public void initialize(final IPath containerPath, final IJavaProject project)
    throws CoreException
    {
        // A new container per initialize call, so each project keeps its own cached entries.
        IClasspathContainer container = new IClasspathContainer() {

            /** 維持するクラスパスエントリ群。
             * 前回参照時と設定名が異なるまで再作成しません。
             */
            private IClasspathEntry[] entries = new IClasspathEntry[0];

            /** 前回参照時の設定名を保持しておくためのインスタンス。
             * 前回参照時のNJBベースクラスの情報を保持して、インスタンス生成
             * を減らし、参照処理を高速化します。
             */
            private String prevName = null;

            private static final String MYNAME = "クラスパスコンテナ";

            @Override
            public IClasspathEntry[] getClasspathEntries() {
                // Locks the container so entries and prevName are read and replaced together when
                // several threads ask at once.
                synchronized(this) {
                    IPreferenceStore store = Activator.getDefault().getPreferenceStore();
                    String baseClassesJar = store.getString("NJB.BaseClassesJar");

                    // Only a change in the jar setting triggers a rebuild, so the source and
                    // javadoc settings are re-read only then. Example: first call, prevName null,
                    // jar set → entries built and prevName stored; a later call with the same jar
                    // returns the cached array; an empty jar gives an empty array and prevName
                    // null, so every later call checks again.
                    if( prevName == null || ! prevName.equals(baseClassesJar) ) {
                        // 前回参照時の設定名と異なるなら、クラスパスコンテナを新規作成。
                        // 異ならないなら、何もしません。結果的に、以前に作成したクラ
                        // スパスエントリ群を返すことになります。
                        if( baseClassesJar == null || baseClassesJar.length() == 0 ) {
                            // クラスパスコンテナがjarが未設定なら結果を空のクラスパ
                            // スエントリ群とします。
                            entries = new IClasspathEntry[]{};

                            // クラスパスコンテナがjarを未設定なら、設定名を無意味なものと
                            // します(nullに設定)。無意味なものが設定と等しいケースはないの
                            // で、null代表で問題ないのです。次回参照時はこのメソッドで
                            // 再び処理されてくるはずです。
                            prevName = null;

                        } else {
                            // ソース情報(src.zip)取得
                            String baseClassesSrc = store.getString("NJB.BaseClassesSrc");
                            // Stays null when no source archive is configured, meaning no source
                            // attachment.
                            IPath srcPath = null;
                            if( baseClassesSrc != null && baseClassesSrc.length() != 0 ) {
                                srcPath = Path.fromOSString(baseClassesSrc);
                            }
                            // JAVA Doc情報取得
                            String baseClassesJavadoc = store.getString("NJB.BaseClassesJavadoc");
                            String javadocDir = null;
                            if( baseClassesJavadoc != null && baseClassesJavadoc.length() != 0 ) {
                                // Converted to a file: URI string, the URL form the javadoc
                                // location attribute takes.
                                File javadocPath = new File(baseClassesJavadoc);
                                javadocDir = javadocPath.toURI().toString();
                            }
                            // No javadoc folder gives no attribute: JDT fails on a null value.
                            IClasspathAttribute[] attrs = javadocDir == null ? new IClasspathAttribute[0] : new IClasspathAttribute[]{
                                                                                                    JavaCore.newClasspathAttribute(IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, javadocDir)
                                                                                                };

                            // クラスパスコンテナをjarを設定したクラスパスコンテナとします。
                            this.prevName = baseClassesJar;
                            // Library entry for the jar with optional source, no source root path,
                            // no access rules, the javadoc attribute if any, and not exported to
                            // dependent projects.
                            this.entries = new IClasspathEntry[]{
                                                                                       JavaCore.newLibraryEntry(
                                                                                                   Path.fromOSString(baseClassesJar),
                                                                                                   srcPath,
                                                                                                   null,
                                                                                                   null,
                                                                                                   attrs,
                                                                                                   false)
                                                                                   };
                        }
                    }
                    // The same array is handed out until a rebuild, so callers share it.
                    return this.entries;
                }
            }

            @Override
            public String getDescription() {
                return "nanoJBlend Base Classes";
            }

            @Override
            public int getKind() {
                // Marks the entries as an application library, as opposed to a system library such
                // as a JRE.
                return IClasspathContainer.K_APPLICATION;
            }

            @Override
            public IPath getPath() {
                // Always the path given to initialize, so the container answers to the path it was
                // registered under.
                return containerPath;
            }
        };

        // クラスパスコンテナを指定したクラスパスコンテナ名で設定します。
        JavaCore.setClasspathContainer(containerPath,
                new IJavaProject[] {project},
                new IClasspathContainer[] {container},
                null);
    }
}
