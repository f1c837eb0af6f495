/*
 * Base class for the attributes attached to a method's bytecode. setOwnerMethod must run before
 * any other accessor, because each one reaches the class loader, the constant pools and the
 * address mapping through the owning method and its class.
 */
package avm.romize;

import avm.romize.constantpool.ConstantPools;

public abstract class CodeAttribute implements Outputable {
    private MethodDefBytecode method;

    protected CodeAttribute() {
    }

    public final void setOwnerMethod(MethodDefBytecode method) {
        this.method = method;
    }

    public final MethodDefBytecode getMethod() {
        return method;
    }

    public final RClassLoader getClassLoader() {
        return method.getOwner().getClassLoader();
    }

    public final ConstantPools getConstantPools() {
        return ((MethodDefBytecode) method).getOwner().getConstantPools();
    }

    public final TotalConstantPool getTotalConstantPool() {
        return getClassLoader().getTotalConstantPool();
    }

    public final int oldAddrToNewAddr(int old) {
        return method.oldAddrToNewAddr(old);
    }
}
