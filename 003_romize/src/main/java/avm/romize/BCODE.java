package avm.romize;

/**
 * Bytecode names and the VM's opcode numbering.
 * The VM numbers the JVM opcodes in their own order, except that each of getstatic, putstatic,
 * getfield and putfield is followed by its variant for a long/double field (the mapped opcode
 * plus one). The romizer's own instructions 203-207 follow the JVM ones. romizer.h states the
 * same table.
 */
public final class BCODE {
	private BCODE(){}

	/** JVM mnemonics 0-202, then the romizer's own instructions 203-207. */
	private static final String[] NAMES = {
		"nop", "aconst_null", "iconst_m1", "iconst_0", "iconst_1", "iconst_2", "iconst_3", "iconst_4",
		"iconst_5", "lconst_0", "lconst_1", "fconst_0", "fconst_1", "fconst_2", "dconst_0", "dconst_1",
		"bipush", "sipush", "ldc", "ldc_w", "ldc2_w", "iload", "lload", "fload",
		"dload", "aload", "iload_0", "iload_1", "iload_2", "iload_3", "lload_0", "lload_1",
		"lload_2", "lload_3", "fload_0", "fload_1", "fload_2", "fload_3", "dload_0", "dload_1",
		"dload_2", "dload_3", "aload_0", "aload_1", "aload_2", "aload_3", "iaload", "laload",
		"faload", "daload", "aaload", "baload", "caload", "saload", "istore", "lstore",
		"fstore", "dstore", "astore", "istore_0", "istore_1", "istore_2", "istore_3", "lstore_0",
		"lstore_1", "lstore_2", "lstore_3", "fstore_0", "fstore_1", "fstore_2", "fstore_3", "dstore_0",
		"dstore_1", "dstore_2", "dstore_3", "astore_0", "astore_1", "astore_2", "astore_3", "iastore",
		"lastore", "fastore", "dastore", "aastore", "bastore", "castore", "sastore", "pop",
		"pop2", "dup", "dup_x1", "dup_x2", "dup2", "dup2_x1", "dup2_x2", "swap",
		"iadd", "ladd", "fadd", "dadd", "isub", "lsub", "fsub", "dsub",
		"imul", "lmul", "fmul", "dmul", "idiv", "ldiv", "fdiv", "ddiv",
		"irem", "lrem", "frem", "drem", "ineg", "lneg", "fneg", "dneg",
		"ishl", "lshl", "ishr", "lshr", "iushr", "lushr", "iand", "land",
		"ior", "lor", "ixor", "lxor", "iinc", "i2l", "i2f", "i2d",
		"l2i", "l2f", "l2d", "f2i", "f2l", "f2d", "d2i", "d2l",
		"d2f", "i2b", "i2c", "i2s", "lcmp", "fcmpl", "fcmpg", "dcmpl",
		"dcmpg", "ifeq", "ifne", "iflt", "ifge", "ifgt", "ifle", "if_icmpeq",
		"if_icmpne", "if_icmplt", "if_icmpge", "if_icmpgt", "if_icmple", "if_acmpeq", "if_acmpne", "goto",
		"jsr", "ret", "tableswitch", "lookupswitch", "ireturn", "lreturn", "freturn", "dreturn",
		"areturn", "return", "getstatic", "putstatic", "getfield", "putfield", "invokevirtual", "invokespecial",
		"invokestatic", "invokeinterface", "invokedynamic", "new", "newarray", "anewarray", "arraylength", "athrow",
		"checkcast", "instanceof", "monitorenter", "monitorexit", "wide", "multianewarray", "ifnull", "ifnonnull",
		"goto_w", "jsr_w", "breakpoint",
		"invokestatic_simplenative", "invokespecial_nonvirtual", "invokespecial_super",
		"invokestaticcap", "newinstancecap",
	};

	/**
	 * Returns the mnemonic of a JVM or romizer opcode, or "unknown_0x.." for a value that is
	 * neither. Never throws: it also names the opcodes the romizer rejects.
	 */
	public static String getInstructionString(int op){
		op &= 0xff;
		if(op < NAMES.length) return NAMES[op];
		return "unknown_0x"+Integer.toHexString(op);
	}

	/**
	 * Maps a JVM or romizer opcode to the VM's opcode byte. The argument may be a sign-extended
	 * byte (a wide sub-opcode), so only its low 8 bits count.
	 */
	public static int toObfuscatorBCODE(int op){
		op &= 0xff;
		if(op < 178) return op;
		if(op <= 181) return 178 + (op-178)*2;
		if(op < NAMES.length) return op+4;
		throw new IllegalArgumentException("no VM opcode for bytecode 0x"+Integer.toHexString(op));
	}
}
