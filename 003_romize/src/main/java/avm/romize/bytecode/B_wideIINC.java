/*
 * Writes WIDE IINC as six bytes: the WIDE opcode 196, the converted IINC 132, then a two-byte
 * index and a two-byte increment, each high byte first.
 */
package avm.romize.bytecode;

/** WIDEを前置したIINC命令。 */
public final class B_wideIINC extends B {
	private short index;
	private short count;
	public B_wideIINC(ByteCodes all,int addr,short index,short count) {
		super(all,addr,196,6);// 予めbytecode, 命令長を決定、設定する
		this.index = index;
		this.count = count; }
	public  int getBytes(byte[] buffer){
		buffer[0] = convertCode(code);
		buffer[1] = convertCode(132);
		buffer[2] = (byte)(index>>8);
		buffer[3] = (byte)(index>>0);
		buffer[4] = (byte)(count>>8);
		buffer[5] = (byte)(count>>0);
		return 6;
	}
}
