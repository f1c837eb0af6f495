/*
 * Builds one CAP file from class directories and jars named on the command line. main first walks
 * the arguments with a small state machine: an option that takes a value sets a PHASE, the next
 * argument is stored, and the phase goes back to NORMAL, while flag options write straight into
 * static settings on C. Classes from -base and -basejar go into a base loader with no parent,
 * which each round's main loader uses as its parent. The main loader then loads the inputs,
 * resolves the entry and kept classes, sweeps, prepares, resolves and verifies. With
 * C.METHOD_REDUCTION this runs twice, round 0 filling an UnnecessaryInfo that round 1 uses, and
 * the last round's loader writes the output.
 */
package avm.romize.main;

import avm.romize.C;
import avm.romize.MethodDef;
import avm.romize.Module;
import avm.romize.NanoRomizerException;
import avm.romize.RClass;
import avm.romize.RClassLoader;
import avm.romize.UnnecessaryInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Holds only the static entry point; the private constructor keeps it from being instantiated.
 */
public final class CapBuilder {
    private CapBuilder() {
    }

    /** フェーズです。 */
    private enum PHASE {
        /**
         * NORMAL means the next argument must be an option name; every other phase means the
         * previous argument was an option whose value is the next argument.
         */
        NORMAL,
        GET_INPUT_DIRECTORY,
        GET_BASE_DIRECTORY,
        GET_OUTPUT_FILE,
        GET_ENTRY_CLASS,
        GET_ENTRY_METHOD,

        KEEP_CLASSES,

        GET_MODULE,
        GET_DEPEND_MODULE,

        GET_JAR_NAME,
        GET_BASE_JAR,

        GET_RESOURCE_DIR,
    }

    /**
     * コマンドライン引数で指定されたクラスを読み込み、CAP ファイルを1つ生成します。
     */
    public static void main(String[] args) throws IOException, NanoRomizerException {

        // -i, -base, -keep, -jar, -basejar and -depmodule may repeat and accumulate. -o, -entry,
        // -method and -res may appear once and throw IllegalArgumentException on a second use,
        // while a second -module silently replaces the first.
        Vector inputDirs = new Vector();
        Vector baseDirs = new Vector();
        Vector keepClasses = new Vector();
        List jarNames = new ArrayList();
        List baseJars = new ArrayList();
        String outputFile = null;
        String entryClassName = null;
        String entryMethodName = null;
        Module module = null;
        Vector dependModules = new Vector();
        String resourceDir = null;

        PHASE phase = PHASE.NORMAL;

        for (String arg : args) {
            if (phase == PHASE.NORMAL) {
                // Only arguments read in NORMAL are checked for a leading dash, so an empty string
                // or a stray file name is rejected here. In a value phase no check is made, so "-o
                // -i" takes "-i" as the output file.
                if (arg.length() == 0 || arg.charAt(0) != '-') {
                    throw new IllegalArgumentException("bad option:" + arg);
                } else if (arg.equals("-i")) {
                    phase = PHASE.GET_INPUT_DIRECTORY;
                } else if (arg.equals("-base")) {
                    phase = PHASE.GET_BASE_DIRECTORY;
                } else if (arg.equals("-basejar")) {
                    phase = PHASE.GET_BASE_JAR;
                } else if (arg.equals("-o")) {
                    phase = PHASE.GET_OUTPUT_FILE;
                } else if (arg.equals("-entry")) {
                    phase = PHASE.GET_ENTRY_CLASS;
                } else if (arg.equals("-method")) {
                    phase = PHASE.GET_ENTRY_METHOD;
                } else if (arg.equals("-keep")) {
                    phase = PHASE.KEEP_CLASSES;
                } else if (arg.equals("-module")) {
                    phase = PHASE.GET_MODULE;
                } else if (arg.equals("-depmodule")) {
                    phase = PHASE.GET_DEPEND_MODULE;
                } else if (arg.equals("-jar")) {
                    phase = PHASE.GET_JAR_NAME;
                } else if (arg.equals("-res")) {
                    phase = PHASE.GET_RESOURCE_DIR;
                } else if (arg.equals("-float_support")) {
                    // These flags change static state in C at once, so when both -float_support
                    // and -no_float_support appear, the later one wins.
                    C.SUPPORT_FLOAT = true;
                } else if (arg.equals("-no_float_support")) {
                    C.SUPPORT_FLOAT = false;
                } else if (arg.equals("-ucs2cpstring")) {
                    C.CP_STRING_KEEP_AS_UCS2 = true;
                } else if (arg.equals("-remove_unused_private_static_field")) {
                    C.REMOVE_UNUSED_PRIVATE_STATIC_FIELD = true;
                } else {
                    throw new IllegalArgumentException("bad option:" + arg);
                }
            } else if (phase == PHASE.GET_INPUT_DIRECTORY) {
                inputDirs.add(arg);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_BASE_DIRECTORY) {
                baseDirs.add(arg);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_OUTPUT_FILE) {
                if (outputFile != null) {
                    throw new IllegalArgumentException("Two or more `-o option' was declared.");
                }
                outputFile = arg;
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_ENTRY_CLASS) {
                if (entryClassName != null) {
                    throw new IllegalArgumentException("Two or more `-entry option' was declared.");
                }
                entryClassName = arg;
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_ENTRY_METHOD) {
                if (entryMethodName != null) {
                    throw new IllegalArgumentException("Two or more `-method option' was declared.");
                }
                entryMethodName = arg;
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.KEEP_CLASSES) {
                keepClasses.add(arg);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_MODULE) {
                module = new Module(arg);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_DEPEND_MODULE) {
                dependModules.add(new Module(arg));
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_JAR_NAME) {
                jarNames.add(arg);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_BASE_JAR) {
                baseJars.add(arg);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_RESOURCE_DIR) {
                if (resourceDir != null) {
                    throw new IllegalArgumentException("Two or more `-res' was declared.");
                }
                resourceDir = arg;
                phase = PHASE.NORMAL;
            }
        }

        // Example: "-i classes" alone leaves outputFile null, so only the version line is printed
        // and nothing is built. A trailing "-o" with no value leaves phase at GET_OUTPUT_FILE and
        // throws instead.
        if (phase != PHASE.NORMAL || (outputFile == null) || (inputDirs.size() == 0 && jarNames.size() == 0)) {
            if (phase != PHASE.NORMAL) {
                throw new IllegalArgumentException("bad option");
            }
            System.out.println("nano CAP File Builder 1.12");
            return;
        }

        // Classes from -base and -basejar are loaded into this parentless loader, and every
        // per-round loader below takes it as parent, so those classes are visible to the input
        // classes.
        RClassLoader baseLoader = new RClassLoader((RClassLoader) null);
        for (String dir : (Vector<String>)baseDirs) {
            baseLoader.loadClass(dir);
        }
        for (String jar : (List<String>)baseJars) {
            baseLoader.loadClassFromJar(jar);
        }

        UnnecessaryInfo unnecessaryInfo = null;
        if (C.METHOD_REDUCTION) {
            unnecessaryInfo = new UnnecessaryInfo();
        }
        MethodDef entryMethod = null;
        RClass entryClass = null;
        RClassLoader loader = null;
        // There is one round normally and two when C.METHOD_REDUCTION is set; no option here sets
        // it. Each round builds a fresh loader and reloads every input, and only the loader,
        // entryClass and entryMethod from the last round reach outputCAP.
        for (int round = 0; round < (C.METHOD_REDUCTION ? 2 : 1); round++) {
            if (C.METHOD_REDUCTION) {
                if (round != 0) {
                    // From the second round on, setSecond switches unnecessaryInfo before the new
                    // loader is built with it, so that loader works with what round 0 recorded.
                    unnecessaryInfo.setSecond();
                }
                loader = new RClassLoader(baseLoader, unnecessaryInfo);
            } else {
                loader = new RClassLoader(baseLoader);
            }

            for (String dir : (Vector<String>)inputDirs) {
                loader.loadClass(dir);
            }

            for (String jar : (List<String>)jarNames) {
                loader.loadClassFromJar(jar);
            }

            final Vector necessaryNames = new Vector();

            // find entry class
            if (entryClassName != null) {
                entryClass = loader.findLoadedClass(entryClassName);
                // The class must have been loaded by this round's loader itself; a class found
                // only through the base loader is rejected as if it were absent.
                if (entryClass == null || entryClass.getClassLoader() != loader) {
                    throw new IllegalArgumentException("There is no specified entry class:" + entryClassName);
                }

                entryClass.classResolve();
                // necessaryNames holds at most this one name, so without -entry an empty array is
                // passed to setNecessaryClasses.
                necessaryNames.add(entryClass.getAbsClassNameString());
            }

            // keepable
            if (keepClasses.size() != 0) {
                for (RClass rc : loader.getAllClasses()) {
                    boolean keep = false;

                    // Patterns are tried in order and the first match stops the search, so a class
                    // is resolved once even if several patterns match it.
                    for (String c : (Vector<String>)keepClasses) {
                        keep = rc.matchPattern(c);
                        if (keep) {
                            break;
                        }
                    }

                    if (keep) {
                        rc.classResolve();// keepable にするだけ
                    }
                }
            }

            final String[] necessaryNames_ = new String[necessaryNames.size()];
            necessaryNames.toArray(necessaryNames_);
            loader.setNecessaryClasses(necessaryNames_);

            // 到達不可能なクラスを実行可能ファイルイメージから削除する。
            loader.sweepUnsedClass();

            if (C.METHOD_REDUCTION) {
                loader.aaMakeTree();
            }

            loader.prepare();
            loader.resolve();
            loader.verifyAll();

            if (entryMethodName != null) {
                // This check comes after verifyAll, so a -method without -entry is reported only
                // after the first round has loaded and verified everything.
                if (entryClass == null) {
                    throw new IllegalArgumentException("`-method option' was declared without `-entry option'.");
                }
                entryMethod = entryClass.findEntryMethod(entryMethodName);
            }

            // Only round 0 marks. The entry method and keep patterns are marked through the use
            // tree, the marks are cleared, and marking runs again, so the second set of marks is
            // in place while native method names are recorded.
            if (C.METHOD_REDUCTION && round == 0) {
                loader.aaMarkLoader(entryMethod, keepClasses);
                loader.aaMarkThroughUseTree();
                loader.aaClearMarks();

                loader.aaMarkLoader(entryMethod, keepClasses);
                loader.aaMarkThroughUseTree();

                for (RClass rc : loader.getAllClasses()) {
                    // Classes for which isSimpleNative is true are passed over. For the rest, each
                    // native method and its native name are stored in unnecessaryInfo for use in
                    // round 1.
                    if (rc.isSimpleNative()) {
                        // skip
                    } else {
                        for(MethodDef meth : rc.getMethods()) {
                            // 0x100 = ACC_NATIVE
                            if ((meth.getAccessFlags() & 0x100) != 0) {
                                String nativeName1 = meth.getNativeMethodName();
                                unnecessaryInfo.addNativeNames(meth, nativeName1);
                            }
                        }
                    }
                }
            }
        }

        // The final loader's constant pool is sorted before outputCAP writes the file. It receives
        // the entry class and method (either may be null), the -module value (null if none), the
        // -depmodule list as an array, and the -res directory.
        loader.getTotalConstantPool().sort();
        loader.outputCAP(outputFile, entryClass, entryMethod, module, Module.vectorToArray(dependModules), resourceDir);
    }

}
