/*
 * Models LDC (18, one-byte index) and LDC_W (19, two-byte index). update() maps the index into the
 * global pool and widens LDC to LDC_W when the new index no longer fits in one byte.
 */
package avm.romize.bytecode;

import avm.romize.BCODE;

/** LDC/LDC_W命令。 */
public final class B_LDC extends B {
	private short  index;
	public  B_LDC(ByteCodes all,int addr,byte index) {
		super(all,addr,18,2);// 予めbytecode, 命令長を決定、設定する
		// Masking with 0xff makes the byte read as unsigned: (byte)-56 becomes index 200, not a
		// negative value.
		this.index = (short)((short)index&0xff); }
    public String toString(){ return BCODE.getInstructionString(code)+" "+all.cpool.getInfo(index); }
	public  B_LDC(ByteCodes all,int addr,short index) {
		super(all,addr,19,3);// 予めbytecode, 命令長を決定、設定する
		this.index = index; }
    
    public int getBytes(byte[] buffer){
		int size = 0;
		buffer[size++] = convertCode(code);
		switch(code){
		case 19:
			buffer[size++] = (byte)(index>>8);
		// LDC_W writes its high byte first, then falls through to the shared low byte.
		case 18:
			buffer[size] = (byte)(index>>0);
			break;
		default: throw new RuntimeException();
		}
		return this.size;
	}
	/**
	 * indexをグローバルな定数プールのindexに変換する。
	 * サイズ変更が必要か調べて、codeを直す。*/
	public boolean  update(){
		index = (short)all.tcp.findGlobalIndex(all.cpool, index);
		// 拡張要因は、indexがindexbyte範囲をこえている場合
		if(size==2&&index>0xff){
			super.updateCode(19, 3);
			return true;
		}
		return false; }


}
