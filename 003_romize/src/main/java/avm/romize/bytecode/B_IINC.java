/*
 * Writes IINC (132) as three bytes: the converted opcode, the local-variable index and the signed
 * increment, with both operands copied unchanged.
 */
package avm.romize.bytecode;

/** IINC命令。 */
public final class B_IINC extends B {
	private byte index;
	private byte count;
	public B_IINC(ByteCodes all,int addr,byte index,byte count) {
		super(all,addr,132,3);// 予めbytecode, 命令長を決定、設定する
		this.index = index;
		this.count = count;
	}
	public  int getBytes(byte[] buffer){
		buffer[0] = convertCode(code);
		buffer[1] = index;
		buffer[2] = count;
		return 3;
	}
}
