/*
 * Represents TABLESWITCH, with default, low and high values and one jump offset per case from low
 * to high. The expected order is set_jmpaddr, then update() to drop the padding, then
 * updateJumpOffset. getBytes throws if padding remains, and its message reports whether update had
 * run.
 */
package avm.romize.bytecode;

public final class B_TABLESWITCH extends B {
	private byte padding;
	private int defbyte;
	private int lowbyte;
	private int highbyte;
	private int [] offsets;
	public B_TABLESWITCH(ByteCodes all,int addr,byte padding,int defbyte,int lowbyte,int highbyte,int[] offsets) {
		// Example: low 0, high 3 and padding 1 give a size of 1+1+12+4*4=30.
		super(all,addr,170,1+padding+
				12+
				(highbyte-lowbyte+1)*4);// 予めbytecode, 命令長を決定、設定する
		this.padding = padding;
		this.defbyte = defbyte;
		this.lowbyte = lowbyte;
		this.highbyte = highbyte;
		this.offsets = offsets;
	}

	public int  getBytes(byte[] buffer){
		int size = 0;
		buffer[size++] = convertCode(code);
		if(0<padding) throw new RuntimeException("!!!"+this+", padding:"+padding+", updated:"+updated);
		buffer[size++] = (byte)(defbyte>>24);
		buffer[size++] = (byte)(defbyte>>16);
		buffer[size++] = (byte)(defbyte>>8);
		buffer[size++] = (byte)(defbyte>>0);
		buffer[size++] = (byte)(lowbyte>>24);
		buffer[size++] = (byte)(lowbyte>>16);
		buffer[size++] = (byte)(lowbyte>>8);
		buffer[size++] = (byte)(lowbyte>>0);
		buffer[size++] = (byte)(highbyte>>24);
		buffer[size++] = (byte)(highbyte>>16);
		buffer[size++] = (byte)(highbyte>>8);
		buffer[size++] = (byte)(highbyte>>0);
		for(int n:offsets){
			buffer[size++] = (byte)(n>>24);
			buffer[size++] = (byte)(n>>16);
			buffer[size++] = (byte)(n>>8);
			buffer[size++] = (byte)(n>>0);
		}
		return this.size;
	}
	/**
	 * Read only by the exception message in getBytes.
	 */
	private boolean updated = false;
	/**
	 * パディングを取り除き、命令長を直す。*/
	public boolean  update(){
		updated = true;
		if(padding!=0){
			updateCode(code, size-padding);
			padding=0; return true; }
		return false; }

	private B defcode;
	private B[] tgtcodes;
	public void set_jmpaddr(){
		defcode = all.findAddr(   addr+defbyte   );
		tgtcodes = new B[offsets.length];
		for(int i=0;i<offsets.length;++i){
			int tgtaddr = addr+offsets[i];
			tgtcodes[i] = all.findAddr(tgtaddr);
		}
	}
	public boolean updateJumpOffset() {
		defbyte = defcode.addr - addr;
		int i;
		for(i=0;i<offsets.length;++i){
			// Each new offset is relative to this instruction's own reassigned address, not to its
			// class-file address.
			offsets[i] = tgtcodes[i].addr - addr;
		}
		return false;
	}
}
