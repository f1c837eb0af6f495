/*
 * Writes four bytes: the WIDE opcode, the converted subcode, and the two-byte argument, high byte
 * first.
 */
package avm.romize.bytecode;

/** WIDEを前置した、2バイトの引数をもつ命令。 */
public final class B_wideUS extends B {
	private byte  subcode;
	private short arg;
	public B_wideUS(ByteCodes all,int addr,byte subcode,short arg) {
		super(all,addr,196,4);// 予めbytecode, 命令長を決定、設定する
		this.subcode = subcode;
		this.arg     = arg; }
	public  int getBytes(byte[] buffer){
		buffer[0] = convertCode(code);
		buffer[1] = convertCode(subcode);
		buffer[2] = (byte)(arg>>8);
		buffer[3] = (byte)(arg>>0);
		return 4;
	}
}
