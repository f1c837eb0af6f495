/*
 * Writes only the converted opcode, so the instruction occupies exactly one byte.
 */
package avm.romize.bytecode;

/**
 * 引数を持たない、シンプルなbyte code命令。命令長は1で確定。*/
public final class B_V extends B {
	public B_V(ByteCodes all,int addr,int code) {
		super(all,addr,code,1);// 予めbytecode, 命令長を決定、設定する
		}
    public int  getBytes(byte[] buffer){ 
    	buffer[0] = convertCode(code);
    	return 1; }
	
}
