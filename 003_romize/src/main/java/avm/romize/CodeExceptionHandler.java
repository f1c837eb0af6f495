/*
 * Holds a method's exception table as parallel arrays indexed by entry and writes it either as C
 * initializer rows or in CAP form through writeVU. Entries are filled by set. setResolvedCatchType
 * then records the resolved catch class and registers it with the class loader's total constant
 * pool. Every start, end and handler address is remapped through oldAddrToNewAddr on output, and
 * the catch type becomes a global index looked up from the owner's constant pools.
 */
package avm.romize;

import avm.romize.constantpool.ConstantPools;

import java.io.IOException;

public final class CodeExceptionHandler extends CodeAttribute {
    private int start_pc[];
    private int end_pc[];
    private int handler_pc[];
    private int catch_type[];

    // catch(Exception)の場合は catch_typeがjava/lang/Exceptionを指すが
    // このライブラリでは catch_typeを解決して渡されるので
    // catch_typeを一意に対応づける名前を設定してもってくる必要がある
    private RClass[] classes;

    /**
     * All five arrays get the same length, and length() reads it from start_pc.
     */
    public CodeExceptionHandler(int length) {
        start_pc = new int[length];
        end_pc = new int[length];
        handler_pc = new int[length];
        catch_type = new int[length];
        classes = new RClass[length];
    }

    public void set(int index, int start_pc, int end_pc, int handler_pc, int catch_type) {
        this.start_pc[index] = start_pc;
        this.end_pc[index] = end_pc;
        this.handler_pc[index] = handler_pc;
        this.catch_type[index] = catch_type;
    }

    public int length() {
        return start_pc.length;
    }

    public int getCatchType(int index) {
        return catch_type[index];
    }

    public void setResolvedCatchType(int index, RClass type) {
        classes[index] = type;
        // A null type is stored without registering anything in the total pool.
        if (type != null) {
            getTotalConstantPool().addElementZ(23, type);
        }
    }

    public void outputClassData() {
        RClassLoader classloader = getClassLoader();
        ConstantPools pool = getConstantPools();
        TotalConstantPool thePool = getTotalConstantPool();
        for (int i = 0; i < length(); i++) {
            // Each row reads { start, end, handler, global catch index } and ends with a comma, as
            // a C array initializer needs.
            classloader.println((new StringBuilder("\t{ ")).append(oldAddrToNewAddr(start_pc[i])).append(", ")
                    .append(oldAddrToNewAddr(end_pc[i])).append(", ").append(oldAddrToNewAddr(handler_pc[i])).append(", ")
                    .append(thePool.findGlobalIndex(pool, catch_type[i])).append("},").toString());
        }
    }

    public String getCodingName() {
        return (new StringBuilder()).append(getMethod().getCodingName()).append("_ExpHandler").toString();
    }

    public void outputCAP(MyDataOutputStream out) throws IOException {
        for (int i = 0; i < length(); i++) {
            // 命令列の位置、例外handlerの位置はmethodのcode内での位置なので、method内でのバイトコードの場所を表す
            out.writeVU(oldAddrToNewAddr(start_pc[i]));
            out.writeVU(oldAddrToNewAddr(end_pc[i]));
            out.writeVU(oldAddrToNewAddr(handler_pc[i]));
            if (classes[i] == null) {
                // 捕捉する型が解決されていない場合は 0 を書く
                out.writeVU(0);
            } else {
                // Only a resolved entry gets a lookup, which maps the raw catch_type index to its
                // global index.
                ConstantPools consts = getConstantPools();
                TotalConstantPool total = getTotalConstantPool();
                out.writeVU(total.findGlobalIndex(consts, catch_type[i]));
            }
        }
    }

    public void removeEntry(int index) {
        // Builds arrays one entry shorter and copies the entries before and after index around it;
        // with length 3 and index 1, entry 0 stays in place and entry 2 moves to slot 1.
        int newLength = length() - 1;
        int newStartPC[] = new int[newLength];
        int newEndPC[] = new int[newLength];
        int newHandlerPC[] = new int[newLength];
        int newCatchType[] = new int[newLength];
        RClass newClasses[] = new RClass[newLength];
        // Removing index 0 copies nothing here, and removing the last index skips the second copy.
        if (index > 0) {
            System.arraycopy(start_pc, 0, newStartPC, 0, index);
            System.arraycopy(end_pc, 0, newEndPC, 0, index);
            System.arraycopy(handler_pc, 0, newHandlerPC, 0, index);
            System.arraycopy(catch_type, 0, newCatchType, 0, index);
            System.arraycopy(classes, 0, newClasses, 0, index);
        }
        if (index < newLength) {
            int rest = newLength - index;
            System.arraycopy(start_pc, index + 1, newStartPC, index, rest);
            System.arraycopy(end_pc, index + 1, newEndPC, index, rest);
            System.arraycopy(handler_pc, index + 1, newHandlerPC, index, rest);
            System.arraycopy(catch_type, index + 1, newCatchType, index, rest);
            System.arraycopy(classes, index + 1, newClasses, index, rest);
        }
        start_pc = newStartPC;
        end_pc = newEndPC;
        handler_pc = newHandlerPC;
        catch_type = newCatchType;
        classes = newClasses;
    }
}
