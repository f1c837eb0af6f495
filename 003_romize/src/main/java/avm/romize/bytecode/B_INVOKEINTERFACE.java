/*
 * Holds an INVOKEINTERFACE instruction, 5 bytes long. update() rewrites its constant-pool index to
 * a global index. aaMarkByteCode marks the interface method and the matching methods of
 * implementing classes.
 */
package avm.romize.bytecode;

import avm.romize.BCODE;
import avm.romize.MethodDef;
import avm.romize.RClass;
import avm.romize.RUTF8;
import avm.romize.constantpool.ConstantPoolElement;

import java.util.Vector;

public final class B_INVOKEINTERFACE extends B {
	private short index;
	private byte count;
	public B_INVOKEINTERFACE(ByteCodes all,int addr,short index,byte count) {
		super(all,addr,185,5);// 予めbytecode, 命令長を決定、設定する
		this.index = index;
		this.count = count; }

    public  int  getBytes(byte[] buffer){
    	buffer[0] = convertCode(code);
    	buffer[1] = (byte)(index>>8);
    	buffer[2] = (byte)(index>>0);
    	buffer[3] = count;
    	// The last operand byte is always written as zero, which keeps the fixed 5-byte length.
    	buffer[4] = 0;
    	return 5; }

	public boolean update(){
		// Remapping never changes the instruction length, so update always returns false.
		index = (short)all.tcp.findGlobalIndex(all.cpool, index);
		return false; }
    public String toString(){ return BCODE.getInstructionString(code)+" "+all.cpool.getInfo(index); }
	
	/** 呼び出されるインタフェースメソッドと、それを実装する各クラスのメソッドのうち
	 * インスタンス化されるクラスのものをマークする。*/
	public void aaMarkByteCode(Vector<ConstantPoolElement> markConstants){
		MethodDef method = (MethodDef)all.cpool.getInfo(index);
		markConstants.add(method);
		RClass [] implementable = method.getOwner().aaGetImplementClasses();
		MethodDef imethod;
		RUTF8 name = method.getName();
		RUTF8 desc = method.getDescriptor();
		for( RClass cls : implementable ){
			imethod = cls.aaFindInstanceMethod(name, desc);
			if (imethod!=null) {
				// A method is skipped when its owning class is reported as never instantiated, so
				// only classes that can have instances keep their implementation.
				if( !imethod.getOwner().getClassLoader().aaGetUnnecessaryInfo().isNotInstantiated(imethod.getOwner()) )
					markConstants.add(imethod);
			}
		}
	}
}
