/*
 * Writes a signed 16-bit operand after the opcode, high byte first, so the size is always exactly
 * three bytes.
 */
package avm.romize.bytecode;

/** 2バイトの引数をもつ命令。 */
public final class B_SIPUSH extends B {
	private short arg; // SIPUSH etc
	public B_SIPUSH(ByteCodes all,int addr,int code,short arg) {
		super(all,addr,code,3);// 予めbytecode, 命令長を決定、設定する
		this.arg = arg;
	}
	@Override public int  getBytes(byte[] buffer){
		buffer[0] = convertCode(code);
		buffer[1] = (byte)(arg>>8);
		buffer[2] = (byte)(arg>>0);
		return 3;
	}
}
