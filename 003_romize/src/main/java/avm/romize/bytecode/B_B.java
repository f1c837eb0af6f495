/*
 * Writes two bytes: the converted opcode, then the signed operand byte, copied unchanged.
 */
package avm.romize.bytecode;

/** 1バイトの引数をもつ命令。 */
public final class B_B extends B {
	private byte arg; // BIPUSH etc
	public B_B(ByteCodes all,int addr,int code,byte arg) {
		super(all,addr,code,2);// 予めbytecode, 命令長を決定、設定する
		this.arg = arg;
	}
	public int  getBytes(byte[] buffer){
		buffer[0] = convertCode(code);
		buffer[1] = arg;
		return 2;
	}
}
