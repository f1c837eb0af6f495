/*
 * Writes two bytes: the converted opcode and an operand byte treated as unsigned, copied
 * unchanged.
 */
package avm.romize.bytecode;

/** 符号なし1バイトの引数をもつ命令。*/
public final class B_UB extends B {
	private byte b;
	public B_UB(ByteCodes all,int addr,int code,byte b) {
		super(all,addr,code,2);// 予めbytecode, 命令長を決定、設定する
		this.b = b; }
	public int getBytes(byte[] buffer){
		buffer[0] = convertCode(code);
		buffer[1] = b;
		return 2; }
	
}
