/*
 * Represents a branch with a 16-bit relative offset. set_jmpaddr finds the target from the
 * class-file offset, and updateJumpOffset recomputes the offset from the new addresses.
 */
package avm.romize.bytecode;

/**
 * 16ビットのオフセットをもつ分岐命令。*/
public final class B_offsetS extends B {
	private short offset;
	private B    tgtcode;
	public B_offsetS(ByteCodes all,int addr,int code,short offset) {
		super(all,addr,code,3);// 予めbytecode, 命令長を決定、設定する
		this.offset = offset; }
    public int  getBytes(byte[] buffer){
    	buffer[0] = convertCode(code);
    	buffer[1] = (byte)(offset>>8);
    	buffer[2] = (byte)(offset>>0);
    	return 3; }
    public void set_jmpaddr(){
		int tgtaddr = addr+offset;
		tgtcode = all.findAddr(tgtaddr);
	}
	/**
	 * 現状のaddrにより、正しくoffsetを設定する。
	 * shortに収まらない場合は例外とする。*/
	public boolean updateJumpOffset(){
		int offset = tgtcode.addr - addr;
		// This form cannot widen, so an offset outside the short range throws instead of returning
		// true.
		if(offset>32767||offset<-32768) throw new RuntimeException();
		this.offset = (short)offset;
		return false; }
}
