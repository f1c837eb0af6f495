/*
 * Represents LOOKUPSWITCH. It holds a default offset and npairs key/offset pairs, stored flat in
 * match_offsets. set_jmpaddr resolves each target while addr is still the class-file address.
 * update() removes the alignment padding and shrinks the size. updateJumpOffset then recomputes
 * every offset from the targets' new addresses.
 */
package avm.romize.bytecode;

public class B_LOOKUPSWITCH extends B {
	private byte padding;
	private int defbyte;
	private int npairs; // match_offsetsのペア数
	private int[] match_offsets;
	public B_LOOKUPSWITCH(ByteCodes all,int addr,byte padding,int defbyte,int npairs,int[] match_offsets ) {
		// The size is the opcode, the padding, the default and npairs words, and eight bytes per
		// pair. Example: 3 pairs with padding 2 give 1+2+8+24=35.
		super(all,addr,171,1+padding+8+npairs*8);// 予めbytecode, 命令長を決定、設定する
		this.padding = padding;
		this.defbyte = defbyte;
		this.npairs = npairs;
		this.match_offsets = match_offsets;
	}

    private B defcode;
    private B [] tgtcodes;
    public void set_jmpaddr(){
        defcode = all.findAddr(   addr+defbyte   );
        tgtcodes = new B[match_offsets.length/2];
        for(int i=0;i<match_offsets.length/2;++i){
            // The odd slots of match_offsets hold the jump offsets. The even slots hold the match
            // keys, which are never changed.
            int tgtaddr = addr+match_offsets[i*2+1];
            tgtcodes[i] = all.findAddr(tgtaddr);
        }
    }

	/**
	 * パディングを取り除き、命令長を直す。*/
	public boolean  update(){
		if(padding!=0){
			updateCode(code, size-padding);
			padding=0;
			return true;
		}
		return false; }

	public boolean updateJumpOffset() {
		defbyte = defcode.addr - addr;
		int i;
		for(i=0;i<match_offsets.length/2;++i){
			match_offsets[i*2+1] = tgtcodes[i].addr - addr;
		}
		// The offsets are four bytes wide, so they never need widening, and the result is always
		// false.
		return false;
	}

	public int  getBytes(byte[] buffer){
		int size = 0;
		buffer[size++] = convertCode(code);
		for(int i=0;i<padding;++i) buffer[size++] = 0;
		buffer[size++] = (byte)(defbyte>>24);
		buffer[size++] = (byte)(defbyte>>16);
		buffer[size++] = (byte)(defbyte>>8);
		buffer[size++] = (byte)(defbyte>>0);
		buffer[size++] = (byte)(npairs>>24);
		buffer[size++] = (byte)(npairs>>16);
		buffer[size++] = (byte)(npairs>>8);
		buffer[size++] = (byte)(npairs>>0);
		for(int n:match_offsets){
			buffer[size++] = (byte)(n>>24);
			buffer[size++] = (byte)(n>>16);
			buffer[size++] = (byte)(n>>8);
			buffer[size++] = (byte)(n>>0);
		}
		return this.size;
	}
}
