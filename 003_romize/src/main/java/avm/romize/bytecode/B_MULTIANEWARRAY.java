/*
 * Writes MULTIANEWARRAY (197) as four bytes: the opcode, a two-byte big-endian class index and the
 * dimension count. update() only remaps the index to the global pool and never changes the size.
 */
package avm.romize.bytecode;

public final class B_MULTIANEWARRAY extends B {
	private short index;
	private byte dimensions;
	public B_MULTIANEWARRAY(ByteCodes all,int addr,short index,byte dimensions) {
		super(all,addr,197,4);// 予めbytecode, 命令長を決定、設定する
		this.index 		= index;
		this.dimensions = dimensions; }
    
	public  int getBytes(byte[] buffer){
		buffer[0] = convertCode(code);
		buffer[1] = (byte)(index>>8);
		buffer[2] = (byte)(index>>0);
		buffer[3] = dimensions;
		return 4;
	}
	public boolean update() {
		index = (short)all.tcp.findGlobalIndex(all.cpool, index);
		return false; }
}
