/*
 * Turns class files, jars and resource directories into a source file of structures that a C
 * compiler can read, as a ROM image for the nano VM. main parses the arguments with a phase state
 * machine, keeping option values in local lists and writing flags into static settings on C and
 * into static_prototype. It then builds a parentless RClassLoader, loads the classes, settles the
 * startup class, resolves the classes the options ask to keep, sweeps, prepares, resolves and
 * verifies. This runs twice when method reduction stays on. The final loader then gets the
 * primitive array classes, type IDs and resources before output writes the file.
 */
package avm.romize.main;

import avm.romize.C;
import avm.romize.MethodDef;
import avm.romize.NanoNoPixelInfoException;
import avm.romize.NanoRomizerException;
import avm.romize.PixelInfo;
import avm.romize.RClass;
import avm.romize.RClassLoader;
import avm.romize.UnnecessaryInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * コンバータです。<br>
 * 必要なクラスファイルおよびリソースファイルを読み込み、 <code>nano VM Romizer</code> のリソースとして出力します。
 *
 */
public final class romizer {
    private romizer() {
    }

    /** フェーズです。 */
    private enum PHASE {
        /**
         * NORMAL means the next argument must be an option name; every other phase consumes the
         * next argument as the value of the option just read.
         */
        NORMAL,
        GET_INPUT_DIRECTORY,
        GET_OUTPUT_FILE,
        GET_INCLUDE_FILE,
        GET_PIXEL_ORDER,
        GET_PIXEL_BITLENGTH,
        KEEP_CLASSES,
        GET_SET_BIT,
        NOKEEP_CLASSES,
        GET_JAR_NAME,
        GET_JAM_NAME,
        GET_RESOURCE_DIR,
        GET_ROM_RESOURCE_DIR,
        GET_STARTUP_CLASSNAME,
    }

    /**
     * These are the default resource directories, used only when neither -resources nor
     * -rom_resources is given: "res" with a false flag and "rom_resources" with the flag taken
     * from C.ENABLE_ROMIZE_RAWIMAGE.
     */
    private static final String ROM_RESOURCES_DIR_ = "rom_resources";
    private static final String ROM_BIN_RESOURCES_DIR = "res";

    /**
     * This is public static text, "static " by default, which -extern_prototype changes to "extern
     * ".
     */
    public static String static_prototype = "static ";

    /**
     * このアプリケーションは、入力として複数のクラスファイル、入出力としてバイナリリソースファイルを1つ以上指定し、
     *  出力として C コンパイラが読み込むことが出来る構造体を出力するソースファイルを生成します。
     */
    public static void main(String[] args) throws IOException, NanoRomizerException {

        // resourceDirs and resourceFlags are parallel lists. Every add to one is paired with an
        // add to the other, so index i in both describes the same directory.
        List inputDirs = new ArrayList();
        List includeFiles = new ArrayList();
        List keepClasses = new ArrayList();
        List nokeepClasses = new ArrayList();
        List jarNames = new ArrayList();
        List resourceDirs = new ArrayList();
        List resourceFlags = new ArrayList();
        String outputFile = null;
        String order = null;
        String bitlen = null;
        String jamFile = null;
        String startupClass = null;
        int setBit = 0;
        boolean test = false;
        boolean keepall = false;

        // This is set before parsing, and no option in this tool turns it off.
        C.CP_STRING_KEEP_AS_UCS2 = true;

        PHASE phase = PHASE.NORMAL;

        for (String arg : args) {
            if (phase == PHASE.NORMAL) {
                // Duplicate -o or -jam options throw, but an unknown or malformed option only
                // prints a message and returns normally without building anything.
                if (arg.length() == 0 || arg.charAt(0) != '-') {
                    System.out.println("unknown option: " + arg);
                    return;
                }

                // Two-character options are dispatched on their second character. Only -i, -o and
                // -h exist, so for example -x is unknown; longer names go through the equals chain
                // below.
                if (arg.length() ==  2) {
                    switch (arg.charAt(1)) {
                    case 'i':
                        phase = PHASE.GET_INPUT_DIRECTORY;
                        break;
                    case 'o':
                        phase = PHASE.GET_OUTPUT_FILE;
                        break;
                    case 'h':
                        phase = PHASE.GET_INCLUDE_FILE;
                        break;
                    default:
                        System.out.println("unknown option: " + arg);
                        return;
                    }
                } else if (arg.equals("-test")) {
                    test = true;
                } else if (arg.equals("-order")) {
                    phase = PHASE.GET_PIXEL_ORDER;
                } else if (arg.equals("-bitlen")) {
                    phase = PHASE.GET_PIXEL_BITLENGTH;
                } else if (arg.equals("-keep")) {
                    phase = PHASE.KEEP_CLASSES;
                } else if (arg.equals("-keepall")) {
                    keepall = true;
                } else if (arg.equals("-nokeep")) {
                    phase = PHASE.NOKEEP_CLASSES;
                } else if (arg.equals("-setbit")) {
                    phase = PHASE.GET_SET_BIT;
                } else if (arg.equals("-remove_package_private_fieldname")) {
                    C.KEEP_PACKAGE_PRIVATE_FIELDNAME = false;
                } else if (arg.equals("-remove_package_private_static_methodname")) {
                    C.KEEP_PACKAGE_PRIVATE_STATIC_METHODNAME = false;
                } else if (arg.equals("-remove_linenumbertable")) {
                    C.KEEP_LINENUMBER_TABLES = false;
                } else if (arg.equals("-remove_filename")) {
                    C.KEEP_CLASS_FILENAME = false;
                } else if (arg.equals("-remove_unused_private_static_field")) {
                    C.REMOVE_UNUSED_PRIVATE_STATIC_FIELD = true;
                } else if (arg.equals("-extern_prototype")) {
                    static_prototype = "extern ";
                } else if (arg.equals("-le")) {
                    C.ENDIAN = 0;
                } else if (arg.equals("-be")) {
                    C.ENDIAN = 1;
                } else if (arg.equals("-jdwp")) {
                    C.JDWP = 1;
                } else if (arg.equals("-nojdwp")) {
                    C.JDWP = 0;
                } else if (arg.equals("-method_reduction")) {
                    C.METHOD_REDUCTION = true;
                } else if (arg.equals("-jar")) {
                    phase = PHASE.GET_JAR_NAME;
                } else if (arg.equals("-jam")) {
                    phase = PHASE.GET_JAM_NAME;
                } else if (arg.equals("-float_support")) {
                    C.SUPPORT_FLOAT = true;
                } else if (arg.equals("-no_float_support")) {
                    C.SUPPORT_FLOAT = false;
                } else if (arg.equals("-resources")) {
                    phase = PHASE.GET_RESOURCE_DIR;
                } else if (arg.equals("-rom_resources")) {
                    phase = PHASE.GET_ROM_RESOURCE_DIR;
                } else if (arg.equals("-startupclass")) {
                    phase = PHASE.GET_STARTUP_CLASSNAME;
                } else {
                    System.out.println("unknown option: " + arg);
                    return;
                }
            } else if (phase == PHASE.GET_INPUT_DIRECTORY) {
                inputDirs.add(arg);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_OUTPUT_FILE) {
                if (outputFile != null) {
                    throw new NanoRomizerException("Do not define two or more -o option.");
                }
                outputFile = arg;
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_INCLUDE_FILE) {
                includeFiles.add(arg);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_PIXEL_ORDER) {
                order = arg;
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_PIXEL_BITLENGTH) {
                bitlen = arg;
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.KEEP_CLASSES) {
                keepClasses.add(arg);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.NOKEEP_CLASSES) {
                nokeepClasses.add(arg);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_SET_BIT) {
                // Integer.parseInt throws NumberFormatException for a non-numeric -setbit value.
                setBit = Integer.parseInt(arg);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_JAR_NAME) {
                jarNames.add(arg);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_JAM_NAME) {
                if (jamFile != null) {
                    throw new NanoRomizerException("Do not definie to or more -jam option.");
                }
                jamFile = arg;
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_RESOURCE_DIR) {
                resourceDirs.add(arg);
                resourceFlags.add(Boolean.FALSE);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_ROM_RESOURCE_DIR) {
                resourceDirs.add(arg);
                // -rom_resources marks a directory for raw image romizing only when
                // C.ENABLE_ROMIZE_RAWIMAGE is true, while -resources always records false.
                resourceFlags.add(C.ENABLE_ROMIZE_RAWIMAGE ? Boolean.TRUE : Boolean.FALSE);
                phase = PHASE.NORMAL;
            } else if (phase == PHASE.GET_STARTUP_CLASSNAME) {
                startupClass = arg;
                phase = PHASE.NORMAL;
            }
        }

        // This check runs after every argument is parsed, so -keepall and -test override
        // -method_reduction whatever their order on the command line.
        if (C.METHOD_REDUCTION) {
            if (keepall) {
                C.printlnNotice("-keepall has priority over -method_reduction.");
                C.METHOD_REDUCTION = false;
            }
            if (test) {
                C.printlnNotice("-test has priority over -method_reduction.");
                C.METHOD_REDUCTION = false;
            }
        }

        // -1 は未指定
        if (C.ENDIAN != -1 && C.JDWP != -1) {
            // FIXED_STRING is set only when both an endianness (-le or -be) and a JDWP choice
            // (-jdwp or -nojdwp) are given; either one alone leaves it unchanged.
            C.FIXED_STRING = true;
        }

        if (outputFile == null || (inputDirs.size() == 0 && jarNames.size() == 0)) {
            System.out.println("nano VM Romizer 1.12");
            return;
        }

        PixelInfo pi = null;
        // Pixel info is built only when both -order and -bitlen are given; otherwise pi stays
        // null. The catch around resource loading prints help for these two options when
        // NanoNoPixelInfoException is thrown.
        if (order != null && bitlen != null) {
            pi = new PixelInfo(order, bitlen, setBit);
        }

        String includeFiles_[] = new String[includeFiles.size()];
        for (int i = 0; i < includeFiles_.length; i++) {
            includeFiles_[i] = (String)includeFiles.get(i);
        }


        // -startupclass overwrites the "startup" entry of the static NECESSARY_CLASSES array in
        // place, so the chosen class becomes required instead. Without that option, the name
        // "startup" is both required and looked up.
        if (startupClass != null) {
            for (int i = 0; i < NECESSARY_CLASSES.length; i++) {
                if (NECESSARY_CLASSES[i].equals("startup")) {
                    NECESSARY_CLASSES[i] = startupClass;
                }
            }
        } else {
            startupClass = "startup";
        }

        UnnecessaryInfo unnecessaryInfo = null;
        if (C.METHOD_REDUCTION) {
            unnecessaryInfo = new UnnecessaryInfo();
        }
        RClassLoader loader = null;
        // There is one round, or two with method reduction. The lists built during parsing persist
        // across rounds, while each round gets a fresh loader with no parent and reloads every
        // input.
        for (int round = 0; round < (C.METHOD_REDUCTION ? 2 : 1); round++) {
            if (C.METHOD_REDUCTION) {
                if (round != 0) {
                    unnecessaryInfo.setSecond();
                }
                loader = new RClassLoader((RClassLoader) null, unnecessaryInfo);
            } else {
                loader = new RClassLoader(null);
            }
            loader.setClassNameSubstitutionTable(C.classNameSubstitutionTable);

            for (Object dir : inputDirs) {
                loader.loadClass((String)dir);
            }

            for (Object jar : jarNames) {
                loader.loadClassFromJar((String)jar);
            }
            if (jamFile != null) {
                // startupに相当するクラスを決定する。
                if (loader.findLoadedClass(startupClass) == null) {
                    File jam = new File(jamFile);
                    if (!jam.exists() || jam.isDirectory()) {
                        throw new NanoRomizerException("jamfile \"" + jamFile + "\" is not exist.");
                    }
                    // The stream is closed in finally, so a missing AppClass entry or a load
                    // failure still releases the file.
                    FileInputStream jamStream = new FileInputStream(jam);
                    try{
                        Properties prop = new Properties();
                        prop.load(jamStream);                       // 設定のロード
                        String cname = prop.getProperty("AppClass");// 第一クラスの名前を得る。
                        if (cname == null) {
                            throw new NanoRomizerException("jamfile not defined 'AppClass' entry.");
                        }
                        loader.addStartupClass(cname.replace('.', '/'));
                    } finally {
                        jamStream.close();
                    }
                }
            }

            loader.setNecessaryClasses(NECESSARY_CLASSES);

            // Defaults are added in round 0 only. The lists are kept across rounds, so in round 1
            // size() is already nonzero and the pair is not added again.
            if (resourceDirs.size() == 0) {
                resourceDirs.add(ROM_BIN_RESOURCES_DIR);
                resourceFlags.add(Boolean.FALSE);

                resourceDirs.add(ROM_RESOURCES_DIR_);
                resourceFlags.add(C.ENABLE_ROMIZE_RAWIMAGE ? Boolean.TRUE : Boolean.FALSE);
            }

            for (int i = 0; i < resourceDirs.size(); i++) {
                loader.checkResource((String)resourceDirs.get(i), (Boolean)resourceFlags.get(i));
            }

            for (Object jar : jarNames) {
                loader.checkResourceFromJAR((String)jar, C.ENABLE_ROMIZE_RAWIMAGE);
            }

            // -test requires junit/framework/TestCase among the loaded classes and resolves every
            // class for which isSubClassOf against it returns true.
            if (test) {
                final String s = "junit/framework/TestCase";
                RClass rc = loader.findLoadedClass(s);

                if (rc == null) {
                    throw new NanoRomizerException("Indispensable class \"" + s + "\" doesn't exist.");
                }

                for (RClass rc2 : loader.getAllClasses()) {
                    if (rc2.isSubClassOf(rc)) {
                        rc2.classResolve();
                    }
                }
            }

            // keepall
            if (keepall) {
                // -keepall resolves every loaded class except those matching any -nokeep pattern.
                for (RClass rc : loader.getAllClasses()) {
                    boolean keep = true;
                    for (Object pattern : nokeepClasses) {
                        if (rc.matchPattern((String)pattern)) {
                           keep = false;
                           break;
                        }
                    }
                    if (keep) {
                        rc.classResolve();
                    }
                }
            }

            // keepable
            if (keepClasses.size() != 0) {
                for (RClass rc : loader.getAllClasses()) {
                    boolean keep = false;

                    // The first matching -keep pattern decides the class. Even then, any matching
                    // -nokeep pattern drops it, so -nokeep wins over -keep for the same class.
                    for (Object pattern : keepClasses) {
                        keep = rc.matchPattern((String)pattern);
                        if (keep) {
                            for (Object p2 : nokeepClasses) {
                                if (rc.matchPattern((String)p2)) {
                                    keep = false;
                                    break;
                                }
                            }
                            break;
                        }
                    }

                    if (keep) {
                        rc.classResolve();// keepable にするだけ
                    }
                }
            }

            // The startup class is checked only after the keep steps, so a missing one is reported
            // after all inputs and resources have been checked.
            RClass startup = loader.findLoadedClass(startupClass);
            if (startup == null) {
                throw new NanoRomizerException("startup doesn't exist.");
            }

            // 到達不可能なクラスを実行可能ファイルイメージから削除する。
            loader.sweepUnsedClass();

            if (C.METHOD_REDUCTION) {
                loader.aaMakeTree();
            }

            loader.prepare();
            loader.resolve();
            loader.verifyAll();

            // Only round 0 marks. The startup class and keep patterns are marked through the use
            // tree, the marks are cleared, and marking runs again before each native method's name
            // is recorded for round 1. Classes for which isSimpleNative is true are skipped.
            if (C.METHOD_REDUCTION && round == 0) {
                loader.aaMarkEntryClasses(startup, keepClasses);
                loader.aaMarkThroughUseTree();
                loader.aaClearMarks();

                loader.aaMarkEntryClasses(startup, keepClasses);
                loader.aaMarkThroughUseTree();

                for (RClass rc : loader.getAllClasses()) {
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

        // After the last round, array classes for boolean, char, byte, short, int and long (JVM
        // descriptors [Z [C [B [S [I [J) are requested from the final loader. Float and double
        // arrays are requested only when C.SUPPORT_FLOAT is set, and setTypeIDs runs after all
        // these requests.
        loader.requestArrayClass("[Z");
        loader.requestArrayClass("[C");
        loader.requestArrayClass("[B");
        loader.requestArrayClass("[S");
        loader.requestArrayClass("[I");
        loader.requestArrayClass("[J");
        if (C.SUPPORT_FLOAT) {
            loader.requestArrayClass("[F");
            loader.requestArrayClass("[D");
        }

        loader.setTypeIDs();

        // リソースの読み込み
        try {
            // Each directory is paired with its flag by index, and setResourceRoot is given the
            // same directory just before its loadResource call. Jar resources are loaded after all
            // directories.
            for (int i = 0; i < resourceDirs.size(); i++) {
                loader.setResourceRoot((String)resourceDirs.get(i));
                loader.loadResource((String)resourceDirs.get(i), pi, (Boolean)resourceFlags.get(i));
            }

            for (Object jar : jarNames) {
                loader.loadResourceFromJar((String)jar, pi, C.ENABLE_ROMIZE_RAWIMAGE);
            }
        } catch (NanoNoPixelInfoException ex) {
            // The help goes to standard error and the exception is rethrown, so the run still
            // fails and output is never reached.
            System.err.println("<ERROR>: Please refer following options, in order to ROMize an image.");
            System.err.println("   -order      Arrangement of the color of a pixel. e.g. \"-order RGB\"");
            System.err.println("   -bitlen     Bit length of each color element. e.g. \"-bitlen 5,6,5\"");
            throw ex;
        }

        // Sorting comes last, after every class and resource has been loaded. output then writes
        // the file with the -h include files in command-line order.
        loader.getTotalConstantPool().sort();
        loader.output(outputFile, includeFiles_);
    }

    /**
     * essential classes. <br>
     * nano VM Romizerに必須のクラスです。
     */
    private static final String[] NECESSARY_CLASSES = {
        "java/lang/NullPointerException",
        "java/lang/ArithmeticException",
        "java/lang/ArrayIndexOutOfBoundsException",
        "java/lang/OutOfMemoryError",
        "java/lang/IndexOutOfBoundsException",
        "java/lang/StringIndexOutOfBoundsException",
        "java/lang/ArrayStoreException",
        "java/lang/InterruptedException",
        "java/lang/ClassNotFoundException",
        "java/lang/NoClassDefFoundError",
        "java/lang/ExceptionInInitializerError",
        "java/lang/VirtualMachineError",
        "java/lang/ClassCastException",
        "java/lang/IllegalArgumentException",
        "java/io/UnsupportedEncodingException",

        "java/lang/Object",

        // string runtime
        "java/lang/String",
        "java/lang/StringBuilder",

        // thread runtime
        "java/lang/Thread",

        "java/lang/Throwable",

        "[Ljava/lang/Object;",

        "startup",
        "[Ljava/lang/String;",
        };
}
