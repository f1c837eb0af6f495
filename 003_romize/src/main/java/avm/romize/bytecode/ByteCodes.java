/*
 * Turns one method's raw JVM bytecode into a list of per-instruction objects, checks that each
 * opcode is supported, and registers every constant pool entry the instructions use in the class
 * loader's total constant pool. A second pass calls set_jmpaddr on each instruction once all have
 * been parsed. Later, output() or fix() lets each instruction update itself; if any did, addresses
 * are reassigned, jump offsets recomputed and an old-to-new address table built. oldToNew,
 * getCvtTblName, getCvtTblSize and outputAddrCvtTable read that table, so they only reflect a
 * rewrite after output() or fix() has run. aaMarkByteCodes marks the methods and classes the
 * instructions refer to.
 */
package avm.romize.bytecode;

import avm.romize.BCODE;
import avm.romize.Bytep;
import avm.romize.C;
import avm.romize.MethodDef;
import avm.romize.MyDataOutputStream;
import avm.romize.RClass;
import avm.romize.RClassLoader;
import avm.romize.RUTF8;
import avm.romize.TotalConstantPool;
import avm.romize.constantpool.ConstantPoolElement;
import avm.romize.constantpool.ConstantPools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

@SuppressWarnings("all")
public class ByteCodes{
    /**
     * Method whose code this is; its coding name prefixes every emitted C array name.
     */
    MethodDef method;
    /**
     * Loader of the owning class; it receives all printed C text and resolves array classes for
     * anewarray.
     */
    private RClassLoader loader;
    /**
     * Constant pools of the owning class, which the instruction operands index into.
     */
    ConstantPools cpool;
    TotalConstantPool tcp;
    /**
     * Parsed instructions in the order they appear in the original bytecode.
     */
    private B[] bcode;
    /**
     * Parallel to newaddrs: only the first addrindex slots are meaningful, each pair marking an
     * original address from which a new address shift starts.
     */
    private int[] oldaddrs;
    private int[] newaddrs;

    /**
     * Copies the tag and element at idx in the class's own pool into the owning loader's total
     * constant pool, so each referenced entry is registered while parsing.
     */
    private void addTotalConstantPool(int idx){
        int tag = cpool.getTag(idx);
        ConstantPoolElement e = cpool.getInfo(idx);
        ((MethodDef)method).getOwner().getClassLoader().getTotalConstantPool().addElementZ(tag,e);
    }
    /**
     * Decodes the bytecode in a single forward pass; the loop stops only when the read index lands
     * exactly on the array length, so each case must consume precisely its opcode's operand bytes.
     */
    public ByteCodes(MethodDef met, byte[] bytecode)  {
        this.method = met;
        this.loader = met.getOwner().getClassLoader();
        this.cpool = met.getOwner().getConstantPools();
        this.tcp = loader.getTotalConstantPool();

        Vector<B> tmp = new Vector<B>();
        Bytep _bp = new Bytep(bytecode);
        while(_bp.get_index() != bytecode.length){
            // Offset of the opcode byte, which each instruction object keeps as its address; for
            // wide it is the address of the wide prefix.
            int addr = _bp.get_index();
            int inst = _bp.get_u1();
            switch(inst){
                // Opcodes with no operand bytes, each one byte long.
                case 0:    /* nop */
                case 1:    /* aconst_null */
                case 2:    /* iconst_m1 */
                case 3:    /* iconst_0 */
                case 4:    /* iconst_1 */
                case 5:    /* iconst_2 */
                case 6:    /* iconst_3 */
                case 7:    /* iconst_4 */
                case 8:    /* iconst_5 */
                case 9:    /* lconst_0 */
                case 10:   /* lconst_1 */
                case 26:   /* iload_0 */
                case 27:   /* iload_1 */
                case 28:   /* iload_2 */
                case 29:   /* iload_3 */
                case 30:   /* lload_0 */
                case 31:   /* lload_1 */
                case 32:   /* lload_2 */
                case 33:   /* lload_3 */
                case 42:   /* aload_0 */
                case 43:   /* aload_1 */
                case 44:   /* aload_2 */
                case 45:   /* aload_3 */
                case 46:   /* iaload */
                case 47:   /* laload */
                case 50:   /* aaload */
                case 51:   /* baload */
                case 52:   /* caload */
                case 53:   /* saload */
                case 59:   /* istore_0 */
                case 60:   /* istore_1 */
                case 61:   /* istore_2 */
                case 62:   /* istore_3 */
                case 63:   /* lstore_0 */
                case 64:   /* lstore_1 */
                case 65:   /* lstore_2 */
                case 66:   /* lstore_3 */
                case 75:   /* astore_0 */
                case 76:   /* astore_1 */
                case 77:   /* astore_2 */
                case 78:   /* astore_3 */
                case 79:   /* iastore */
                case 80:   /* lastore */
                case 83:   /* aastore */
                case 84:   /* bastore */
                case 85:   /* castore */
                case 86:   /* sastore */
                case 87:   /* pop */
                case 88:   /* pop2 */
                case 89:   /* dup */
                case 90:   /* dup_x1 */
                case 91:   /* dup_x2 */
                case 92:   /* dup2 */
                case 93:   /* dup2_x1 */
                case 94:   /* dup2_x2 */
                case 95:   /* swap */
                case 96:   /* iadd */
                case 97:   /* ladd */
                case 100:  /* isub */
                case 101:  /* lsub */
                case 104:  /* imul */
                case 105:  /* lmul */
                case 108:  /* idiv */
                case 109:  /* ldiv */
                case 112:  /* irem */
                case 113:  /* lrem */
                case 116:  /* ineg */
                case 117:  /* lneg */
                case 120:  /* ishl */
                case 121:  /* lshl */
                case 122:  /* ishr */
                case 123:  /* lshr */
                case 124:  /* iushr */
                case 125:  /* lushr */
                case 126:  /* iand */
                case 127:  /* land */
                case 128:  /* ior */
                case 129:  /* lor */
                case 130:  /* ixor */
                case 131:  /* lxor */
                case 133:  /* i2l */
                case 136:  /* l2i */
                case 145:  /* i2b */
                case 146:  /* i2c */
                case 147:  /* i2s */
                case 148:  /* lcmp */
                case 172:  /* ireturn */
                case 173:  /* lreturn */
                case 176:  /* areturn */
                case 177:  /* return */
                case 190:  /* arraylength */
                case 191:  /* athrow */
                case 194:  /* monitorenter */
                case 195:  /* monitorexit */
                    tmp.add(new B_V(this,addr,inst));
                    break;
                // Float and double opcodes with no operands; accepted only when SUPPORT_FLOAT is
                // true, otherwise parsing of the whole method fails.
                case 11:   /* fconst_0 */
                case 12:   /* fconst_1 */
                case 13:   /* fconst_2 */
                case 14:   /* dconst_0 */
                case 15:   /* dconst_1 */
                case 34:   /* fload_0 */
                case 35:   /* fload_1 */
                case 36:   /* fload_2 */
                case 37:   /* fload_3 */
                case 38:   /* dload_0 */
                case 39:   /* dload_1 */
                case 40:   /* dload_2 */
                case 41:   /* dload_3 */
                case 48:   /* faload */
                case 49:   /* daload */
                case 67:   /* fstore_0 */
                case 68:   /* fstore_1 */
                case 69:   /* fstore_2 */
                case 70:   /* fstore_3 */
                case 71:   /* dstore_0 */
                case 72:   /* dstore_1 */
                case 73:   /* dstore_2 */
                case 74:   /* dstore_3 */
                case 81:   /* fastore */
                case 82:   /* dastore */
                case 98:   /* fadd */
                case 99:   /* dadd */
                case 102:  /* fsub */
                case 103:  /* dsub */
                case 106:  /* fmul */
                case 107:  /* dmul */
                case 110:  /* fdiv */
                case 111:  /* ddiv */
                case 114:  /* frem */
                case 115:  /* drem */
                case 118:  /* fneg */
                case 119:  /* dneg */
                case 134:  /* i2f */
                case 135:  /* i2d */
                case 137:  /* l2f */
                case 138:  /* l2d */
                case 139:  /* f2i */
                case 140:  /* f2l */
                case 141:  /* f2d */
                case 142:  /* d2i */
                case 143:  /* d2l */
                case 144:  /* d2f */
                case 149:  /* fcmpl */
                case 150:  /* fcmpg */
                case 151:  /* dcmpl */
                case 152:  /* dcmpg */
                case 174:  /* freturn */
                case 175:  /* dreturn */
                    if(!C.SUPPORT_FLOAT){
                        throw new RuntimeException("This configuration is not support floating point instruction. bytecode "+BCODE.getInstructionString(inst)+": 0x"+C.toHex2(inst));
                    }else{
                        tmp.add(new B_V(this,addr,inst));
                    }
                    break;

                /* imm1B */
                case 16:   /* bipush */
                case 188: {/* newarray */
                        // The operand is read unsigned and narrowed to a signed byte, so bipush
                        // 0xFF gives -1.
                        byte imm = (byte)_bp.get_u1();
                        tmp.add(new B_B(this,addr,inst,imm));
                    }
                    break;
                /* imm2B */
                case 17: { /* sipush */
                        // get_u2 yields an unsigned value; the short cast restores the sign, so
                        // 0xFFFE becomes -2.
                        short imm = (short)_bp.get_u2();
                        tmp.add(new B_SIPUSH(this,addr,inst,imm));
                    }
                    break;
                /* UB */
                case 21:   /* iload */
                case 22:   /* lload */
                case 25:   /* aload */
                case 54:   /* istore */
                case 55:   /* lstore */
                case 58:   /* astore */
                case 169: {/* ret */
                        // One-byte local variable index, stored in a byte field.
                        byte imm = (byte)_bp.get_u1();
                        tmp.add(new B_UB(this,addr,inst,imm));
                    }
                    break;
                case 23:   /* fload */
                case 24:   /* dload */
                case 56:   /* fstore */
                case 57:   /* dstore */
                    if(!C.SUPPORT_FLOAT){
                        throw new RuntimeException("This configuration is not support floating point instruction. bytecode "+BCODE.getInstructionString(inst)+": 0x"+C.toHex2(inst));
                    }else{
                        tmp.add(new B_UB(this,addr,inst,(byte)_bp.get_u1()));
                    }
                    break;
                /* iinc */
                case 132:{
                    // First operand is the local index, second the signed increment; bytes 0x01
                    // 0xFF mean add -1 to local 1.
                    byte imm1 = (byte)_bp.get_u1();
                    byte imm2 = (byte)_bp.get_u1();
                    tmp.add(new B_IINC(this,addr,imm1,imm2));
                    }
                    break;

                /* BS */
                case 153:  /* ifeq */
                case 154:  /* ifne */
                case 155:  /* iflt */
                case 156:  /* ifge */
                case 157:  /* ifgt */
                case 158:  /* ifle */
                case 159:  /* if_icmpeq */
                case 160:  /* if_icmpne */
                case 161:  /* if_icmplt */
                case 162:  /* if_icmpge */
                case 163:  /* if_icmpgt */
                case 164:  /* if_icmple */
                case 165:  /* if_acmpeq */
                case 166:  /* if_acmpne */
                case 198:  /* ifnull */
                case 199: {/* ifnonnull */
                        // Signed 16-bit branch offset, relative to this instruction's own address
                        // per the JVM spec; at address 10 an offset of -4 targets address 6.
                        short idx = (short)_bp.get_u2();
                        B_offsetS offsetS = new B_offsetS(this,addr,inst,idx);
                        tmp.add(offsetS);
                   }
                    break;
                case 167:  /* goto */
                case 168:  /* jsr */
                {
                    // goto and jsr use a signed 16-bit offset; their 32-bit forms are handled
                    // further down with the same class.
                    short imm = (short)_bp.get_u2();
                    tmp.add(new B_GOTOorJSR(this,addr,inst,imm));
                   }
                   break;
                case 171:  /* lookupswitch */
                  {
                    // The JVM spec aligns switch operands to a multiple of 4 from the code start;
                    // with the opcode at 5 the index is 6, so 2 bytes are skipped and padding is
                    // 2.
                    byte padding=0;
                    while((_bp.get_index() & 3)!=0){
                        padding++;
                        _bp.skip(1);
                    }
                    int defalut=_bp.get_u4();
                    int npairs=_bp.get_u4();
                    // npairs match/offset pairs, read as 2*npairs ints; npairs 3 reads 6 ints,
                    // that is 24 bytes.
                    int[] match=_bp.getInts(npairs*2);
                    tmp.add(new B_LOOKUPSWITCH(this,addr,padding,defalut,npairs,match));
                  }
                  break;
                case 170:{ /* tableswitch */
                    byte padding=0;
                    while((_bp.get_index() & 3)!=0){
                        padding++;
                        _bp.skip(1);
                    }
                    int defalut=_bp.get_u4();
                    int low=_bp.get_u4();
                    int hi=_bp.get_u4();
                    // One jump offset per value from low to hi inclusive; low 2 and hi 5 gives 4
                    // offsets.
                    int[] offsets=_bp.getInts(hi-low+1);
                    tmp.add(new B_TABLESWITCH(this,addr,padding,defalut,low,hi,offsets));
                  }
                  break;
                /*idx (LDC)*/
                case 18 :{ /* ldc */
                        // ldc carries a one-byte constant pool index.
                        final int idx=_bp.get_u1();
                        /* tag 23 is a class reference */
                        if( cpool.getTag(idx)==23) {
                            throw new RuntimeException("Bytecode LDC with symbolic reference to a class is not supported.\n"+
                                    "The LDC is referring to class "+cpool.getInfo(idx)+" in "+method+".");
                        }
                        // The entry is registered in the total pool before the instruction is
                        // created, for every accepted ldc.
                        addTotalConstantPool(idx);
                        B_LDC ldcS = new B_LDC(this,addr,(byte)idx);
                        tmp.add(ldcS);
                        break;
                    }
                case 19: { /* ldc_w */
                        // ldc_w has the same checks as ldc but a two-byte index.
                        final int idx = _bp.get_u2();
                        if( cpool.getTag(idx)==23) {
                            throw new RuntimeException("Bytecode LDC_W with symbolic reference to a class is not supported.\n"+
                                    "The LDC_W is referring to class "+cpool.getInfo(idx)+" in "+method+".");
                        }
                        addTotalConstantPool(idx);
                        B_LDC ldcS = new B_LDC(this,addr,(short)idx);
                        tmp.add(ldcS);
                    }
                    break;

                /*idx(special cases)*/
                case 20:   /* ldc2_w */
                // All these opcodes take a two-byte constant pool index, and each referenced entry
                // is registered in the total pool.
                case 178:  /* getstatic */
                case 179:  /* putstatic */
                case 180:  /* getfield */
                case 181:  /* putfield */
                case 182:  /* invokevirtual */
                case 183:  /* invokespecial */
                case 184:  /* invokestatic */
                case 187:  /* new */
                case 189:  /* anewarray */
                case 192:  /* checkcast */
                case 193: {/* instanceof */
                        int idx = _bp.get_u2();
                        addTotalConstantPool(idx);

                        // anewarray also needs the array class itself. The element name
                        // "java/lang/String" becomes "[Ljava/lang/String;", while a name already
                        // starting with '[' or shaped L...; just gets one '[' prepended, so "[I"
                        // becomes "[[I".
                        if(inst==189){
                            RUTF8 elemClassNameUTF8 = ((RClass)cpool.getInfo(idx)).getAbsClassNameUTF8();
                            RUTF8 arrayClassNameUTF8;
                            if(elemClassNameUTF8.byteAt(0)=='[' || (elemClassNameUTF8.byteAt(0)=='L' && elemClassNameUTF8.byteAt(elemClassNameUTF8.length()-1)==';')){
                                arrayClassNameUTF8=new RUTF8('['+elemClassNameUTF8.convertToString());
                            }else{
                                arrayClassNameUTF8=new RUTF8("[L"+elemClassNameUTF8.convertToString()+';');
                            }
                            // When the array class comes from another loader it is recorded as an
                            // external class of the total pool instead of being owned here.
                            RClass arrayClass = loader.requestArrayClass(arrayClassNameUTF8);
                            if(arrayClass.getClassLoader() != loader){
                                tcp.addExternalClass(arrayClass);
                            }
                        }
                        B_cpindexUS idxUS=new B_cpindexUS(this,addr,inst,(short)idx);
                        tmp.add(idxUS);
                    }
                    break;

                case 185: { /* invokeinterface */
                        // Operands are a two-byte index, an argument count byte and one more byte
                        // the JVM spec fixes at zero; that last byte is skipped, not stored.
                        int cpidx = _bp.get_u2();
                        int count = _bp.get_u1();
                        _bp.skip(1);
                        addTotalConstantPool(cpidx);
                        tmp.add(new B_INVOKEINTERFACE(this,addr,(short)cpidx,(byte)count));
                    }
                    break;
                case 196: /* wide */
                    // The byte after wide names the opcode being widened; wide forms use two-byte
                    // local indexes.
                    int imm = _bp.get_u1();
                    switch(imm){
                        case 21:   /* iload */
                        case 22:   /* lload */
                        case 25:   /* aload */
                        case 54:   /* istore */
                        case 55:   /* lstore */
                        case 58:   /* astore */
                        case 169: {/* ret */
                                int idx = _bp.get_u2();
                                tmp.add(new B_wideUS(this,addr,(byte)imm,(short)idx));
                            }
                            break;
                        case 23:   /* fload */
                        case 24:   /* dload */
                        case 56:   /* fstore */
                        case 57: { /* dstore */
                                // Widened float and double loads and stores need SUPPORT_FLOAT,
                                // like their narrow forms.
                                if(!C.SUPPORT_FLOAT){
                                    throw new RuntimeException("unsupport bytecode "+BCODE.getInstructionString(inst));
                                }
                                int idx = _bp.get_u2();
                                tmp.add(new B_wideUS(this,addr,(byte)imm,(short)idx));
                            }
                            break;
                        case 132: { /* iinc */
                                int idx = _bp.get_u2();
                                // Wide iinc has a 16-bit signed increment; 0xFFFF becomes -1 after
                                // the short cast.
                                int con = _bp.get_u2();
                                tmp.add(new B_wideIINC(this,addr,(short)idx,(short)con));
                            }
                            break;
                        // Any other opcode after wide is rejected.
                        default:
                            throw new RuntimeException("unsupport bytecode "+BCODE.getInstructionString(inst));
                    }
                    break;
                case 197: { /* multianewarray */
                        // Operands are a two-byte class index and a one-byte dimension count.
                        int idx = _bp.get_u2();
                        byte dim = (byte)_bp.get_u1();

                        addTotalConstantPool(idx);
                        B_MULTIANEWARRAY mI = new B_MULTIANEWARRAY(this,addr,(short)idx, dim);
                        tmp.add(mI);
                    }
                    break;

                /* GOTOorJSR */
                case 200:  /* goto_w */
                case 201:  /* jsr_w */
                {
                    // goto_w and jsr_w carry a full signed 32-bit offset.
                    int imm32 = _bp.get_u4();
                    tmp.add(new B_GOTOorJSR(this,addr,inst,imm32));
                   }
                   break;
                // Every opcode not listed above, such as 186 (invokedynamic), stops parsing with
                // an exception naming it.
                default:
                    throw new RuntimeException("unsupport bytecode "+BCODE.getInstructionString(inst)+": 0x"+C.toHex2(inst));
            }
        }
        bcode = new B[tmp.size()];
        for(int i=0;i<bcode.length;i++){
            bcode[i] = tmp.elementAt(i);
        }
        // Runs only after the whole array exists, so each instruction can look up instructions at
        // later addresses through findAddr.
        for(B b : bcode){
            b.set_jmpaddr();
        }
    }
    
    /**
     * Linear search for the instruction whose current addr equals addr; throws when none starts
     * there, for example an address in the middle of an instruction.
     */
    B findAddr(int addr){
        for(B b : bcode){
            if(b.addr == addr){
                return b;
            }
        }
        throw new RuntimeException();
    }

    /**
     * True only while an address table with at least one entry exists.
     */
    private boolean sizechanged = false;
    /**
     * Number of valid pairs in oldaddrs and newaddrs.
     */
    private int addrindex = 0;

    /**
     * Finds the last table entry whose old address is not above oldaddr and adds that entry's
     * shift. With entries (10,12) and (30,35): 5 stays 5, 20 gives 12+10=22, and 40 gives
     * 35+10=45. Without a table every address maps to itself.
     */
    public int oldToNew(int oldaddr){
        if(sizechanged){
        int idx=0; 
        while(idx<addrindex){
            if(oldaddr<oldaddrs[idx])
                break;
            idx++;
        }
        if(idx==0)
            return oldaddr;
        int newaddr=newaddrs[idx-1] + (oldaddr - oldaddrs[idx-1]);
        return newaddr;
        }
        return oldaddr;
    }

    /**
     * Name of the C table printed by output(), or "NULL" when addresses did not shift.
     */
    public String getCvtTblName(){
        if(sizechanged){
            return method.getCodingName()+"_addrtbl";
        }else{
            return "NULL";
        }
    }

    public int getCvtTblSize(){
        return addrindex;
    }

    /**
     * Prints the method's code as C source through the loader and returns the summed writeText
     * results; it does not store that value in the codeLength field.
     */
    public int output(){
        // An empty method prints nothing at all when METHOD_REDUCTION is on.
        if(C.METHOD_REDUCTION && bcode.length == 0) return 0;

        int count = 0;
        boolean codefix = false;
        // The compound assignment still calls update() on every instruction, even after one has
        // returned true.
        for(B b : bcode) codefix |= b.update();
        if(codefix){
            sizechanged = true;
            /*
             * re-calc new start address.
             */
            int new_addr = 0;
            // Each readdressing call takes the next free address and returns the address following
            // that instruction, laying the code out again from 0.
            for(B b : bcode) new_addr = b.readdressing(new_addr);

            /*
             * re-calc offset for jmp instruction
             */
            for(B b : bcode) if(b.updateJumpOffset()) throw new RuntimeException("not ready!");

            // Sized for the worst case of one entry per instruction.
            oldaddrs=new int[bcode.length];
            newaddrs=new int[bcode.length];
            int diff = 0;
            int oldaddr,newaddr;
            count = 0;

            // An entry is recorded only where the shift differs from the previous one; the shift
            // starts at 0, so shifts 0,0,2,2,5 give entries at the third and fifth instructions.
            for(B b : bcode){
                oldaddr = b.org_addr;
                newaddr = b.addr;
                int ndiff = newaddr - oldaddr;
                if(diff != ndiff){ /* add to list */
                    oldaddrs[count] = oldaddr;
                    newaddrs[count] = newaddr;
                    count++;
                    diff = ndiff;
                }
            }
            // Updates that left every address in place produce no table, so oldToNew goes back to
            // the identity mapping.
            if(count == 0){
                sizechanged = false;
            }else{
                addrindex = count;
                // The table is emitted only inside a JDWP == 1 preprocessor block.
                loader.println("#if (JDWP == 1)");
                loader.println("static const AddrCvtTblT "+method.getCodingName()+"_addrtbl["+"] = {");
                for(int i=0;i<count;i++) loader.println("\t{ 0x"+C.toHex4(oldaddrs[i])+", 0x"+C.toHex4(newaddrs[i])+"},");
                loader.println("};");
                loader.println("#endif");
            }
        }
        
        // The code array is writable when JDWP == 1 and const otherwise.
        loader.println("#if (JDWP == 1)");
        loader.println("static nano_u1 "+method.getCodingName()+"_code[] = {");
        loader.println("#else");
        loader.println("static const nano_u1 "+method.getCodingName()+"_code[] = {");
        loader.println("#endif");

        int codeLength = 0;
        for(B b : bcode) codeLength += b.writeText(loader);

        loader.returnPrintHex();
        loader.println("};");
        return codeLength;
    }

    /**
     * Does the same update, re-addressing and table building as output() without printing
     * anything, then stores the summed getLength of all instructions for getCodeLength.
     */
    public void fix() {
        int count = 0;
        boolean codefix = false;
        // Every instruction's update() is called; the flag only records whether any returned true.
        for(B b : bcode) if(b.update()) codefix = true;

        if(codefix){
            sizechanged = true;
            /*
             * re-calc new start address.
             */
            int new_addr = 0;
            for(B b : bcode) new_addr = b.readdressing(new_addr);

            /*
             * re-calc offset for jmp instruction
             */
            for(B b : bcode) if(b.updateJumpOffset()) throw new RuntimeException("not ready!");

            oldaddrs=new int[bcode.length];
            newaddrs=new int[bcode.length];
            int diff = 0;
            int oldaddr,newaddr;
            count = 0;

            for(B b : bcode){
                oldaddr = b.org_addr;
                newaddr = b.addr;
                int ndiff = newaddr - oldaddr;
                if(diff != ndiff){ /* add to list */
                    oldaddrs[count] = oldaddr;
                    newaddrs[count] = newaddr;
                    count++;
                    diff = ndiff;
                }
            }
            if(count == 0){
                sizechanged = false;
            }else{
                addrindex = count;
            }
        }
        // Counted after any re-addressing, so the length reflects the updated instructions.
        int length = 0;
        for(B b : bcode) length += b.getLength();
        codeLength = length;
    }

    /**
     * Set only by fix(); it stays 0 until fix() has run.
     */
    private int codeLength = 0;

    /**
     * Buffers the binary form of all instructions and writes it to the stream in a single call.
     */
    public void outputCAP(MyDataOutputStream os) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            for (B aBcode : bcode) {
                aBcode.writeBin(outputStream);
            }
            os.write(outputStream.toByteArray());
        } finally {
            // The buffer is closed in finally, even when an instruction fails to write.
            outputStream.close();
        }
    }

    /**
     * Writes each valid old/new address pair through writeVU; nothing is written when there is no
     * table.
     */
    public void outputAddrCvtTable(MyDataOutputStream os) throws IOException {
        for(int i=0;i<addrindex;i++) {
            os.writeVU(oldaddrs[i]);
            os.writeVU(newaddrs[i]);
        }
    }
    public int getCodeLength() {
        return codeLength;
    }

    /**
     * Gathers the constant pool elements every instruction reports, then marks those belonging to
     * this method's own loader; methods receive whether the calling method is static.
     */
    public void aaMarkByteCodes() {
        Vector<ConstantPoolElement> result = new Vector<ConstantPoolElement>();
        for (B aBcode : bcode) {
            aBcode.aaMarkByteCode(result);
        }
        RClassLoader curLoader = this.loader;
        // Copies the results into an array before the marking loop begins.
        ConstantPoolElement[] types = new ConstantPoolElement[result.size()];
        result.toArray(types);
        for(ConstantPoolElement r : types){
            if(r instanceof MethodDef){
                MethodDef md = (MethodDef) r;
                // Methods owned by other loaders are skipped without marking.
                if(md.getOwner().getClassLoader() == curLoader) md.aaMarkMethod(method.isStatic());
            }else if(r instanceof RClass){
                RClass rc = (RClass) r;
                if(rc.getClassLoader() == curLoader) rc.aaMarkClass();
            }
            else {
                // Only methods and classes are expected; any other element stops the process.
                throw new RuntimeException("unexpected ConstantPoolElement:"+r);
            }
        }
    }
}
