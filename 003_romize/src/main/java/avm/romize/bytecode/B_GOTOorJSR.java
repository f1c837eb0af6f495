/*
 * Represents GOTO (167) or JSR (168) and their wide forms GOTO_W (200) and JSR_W (201).
 * set_jmpaddr must run while addr still equals the class-file address, so that addr+offset finds
 * the target instruction. After readdressing, updateJumpOffset recomputes the offset from the
 * target's new address and widens the 3-byte form to 5 bytes when needed.
 */
package avm.romize.bytecode;

/** GOTO/JSR命令。分岐長がshortに収まらない場合はGOTO_W/JSR_Wに拡張される。*/
public final class B_GOTOorJSR extends B {
	private B    tgtcode;
	private int  offset;
	public  B_GOTOorJSR(ByteCodes all,int addr,int code,short offset) {
		super(all,addr,code,3);// 予めbytecode, 命令長を決定、設定する
		this.offset = offset;
	}
	public  B_GOTOorJSR(ByteCodes all,int addr,int code,int offset) {
		super(all,addr,code,5);// 予めbytecode, 命令長を決定、設定する
		this.offset = offset;
	}
	
	public int getBytes(byte[] buffer){
		int size = 0;
		buffer[size++] = convertCode(code);
		switch(code){
		// The wide forms write the upper two offset bytes, then fall through to the shared lower
		// two.
		case 200:
		case 201:
			buffer[size++] = (byte)(offset>>24);
			buffer[size++] = (byte)(offset>>16);
		case 167:
		case 168:
			buffer[size++] = (byte)(offset>>8);
			buffer[size++] = (byte)(offset>>0);
			break;
		default: throw new RuntimeException();
		}
		return this.size;
	}
    public void set_jmpaddr(){
        int tgtaddr = addr+offset;
        tgtcode = all.findAddr(tgtaddr);
    }
	/**
	 * 現状のaddrにより、正しくoffsetを設定する。
	 * サイズ変更が必要か調べて、codeを直す。*/
	public boolean updateJumpOffset(){
		// Example: this instruction at 100 and its target at 40000 give an offset of 39900, which
		// is above 32767, so 167 becomes 200 with size 5. Returning true tells the caller that the
		// addresses must be assigned again.
		offset = tgtcode.addr - addr;
		// 分岐長がshortに収まらない場合は拡張する
		if(size==3&&(offset>32767||offset<-32768)){
			if(code==167) updateCode(200, 5);
			else updateCode(201, 5);
			return true;
		}
		return false;
	}
}
