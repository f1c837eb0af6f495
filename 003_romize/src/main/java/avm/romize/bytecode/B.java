package avm.romize.bytecode;

import avm.romize.BCODE;
import avm.romize.RClassLoader;
import avm.romize.constantpool.ConstantPoolElement;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Bytecodeの１命令を表す抽象クラス。
 * すなわち、１命令毎のインスタンスをもつ。
 * コンストラクタは、命令のサイズなど、定数的な情報の設定を行うものとする。
 * 変数的な要素は、update, updateJumpOffset と readdressing で扱い、
 * どのような仕事を行うかは命令種別毎の各サブクラスが分担する。*/
abstract public class B {
	/**
	 * bytecode値。
	 * ROMizeでは、このバイトコードの種別が途中で変わる場合がある。
	 * 例）INVOKESTATIC(184)が、INVOKESTATICCAP(206)に。 */
	int code;
	/** 暫定アドレス。readdressingによって更新される。*/
	int addr;
	/** クラスファイル中での元のアドレス。*/
	int org_addr;
	/** 命令長。*/
	int size;
	/** この命令が属するByteCodes。*/
	ByteCodes all;
	/** アドレスを設定し、次の命令のアドレスを返す。*/
	protected final int readdressing(int addr) { this.addr=addr;return addr+size; }

	/** 命令長が変わった場合にtrueを返す。既定では何もしない。*/
	public boolean update(){return false;}
	
	/** upate() などの中で使う。 */
	protected void updateCode(int code, int size){
		// Only code and size change. Addresses after this instruction are stale until the next
		// readdressing pass.
		this.code = code;
		this.size = size;
	}
	/**
	 * Bの具象サブクラス用コンストラクタ。
	 * org_addrとaddrに、クラスファイルでのアドレスを設定する。
	 * @param all この命令が属するByteCodes
	 * @param org_addr クラスファイルでのアドレス
	 * @param code bytecode値
	 * @param size 命令長
	 */
	B(ByteCodes all, int org_addr, int code, int size) {
		this.all		= all;
		this.org_addr	= org_addr;
		// addr starts equal to org_addr, so set_jmpaddr can add class-file offsets to it before
		// any readdressing moves instructions.
		this.addr		= org_addr;
		this.code		= code;
		this.size		= size;
	}
	/** bytecode値を難読化後のbytecode値に変換する。*/
	static final byte convertCode(int code) {
		// The mapping comes from BCODE, and the result is cut to its low 8 bits.
		return (byte)BCODE.toObfuscatorBCODE(code);
	}
	/**
	 * code, 命令長情報に従い、バイト表現に変換する。
	 * @return 書き込んだバイト数
	 */
	abstract public int getBytes( byte[] buffer );

	/**
	 * 各命令の分岐長を現状のaddrを元に計算し直す。
	 * この実装は、分岐長を直すものが無い場合とする。
	 * @return 命令長を拡張したか */
	public boolean updateJumpOffset(){return false;}
	/** 各命令の分岐先の命令を探して保持する。*/
	public void set_jmpaddr(){}
	
	/**
	 * One buffer is shared by every instruction, so its bytes hold only until the next getBytes
	 * call on any instruction. Its 65536 bytes bound the longest instruction.
	 */
	private static byte [] myWorkArea = new byte[0xffff+1];
	/**
	 * オブジェクトの命令長分、OutputStreamに書き込む。
	 */
	public void writeBin(OutputStream os) throws IOException {
		// getBytes returns the instruction length, so only that many bytes of the shared buffer
		// are written.
		int size = getBytes(myWorkArea);
		os.write(myWorkArea, 0, size);
	}
	/**
	 * オブジェクトの命令長分、可読なテキスト表現でRClassLoader経由で書き込む。
	 * @return 書き込んだバイト数
	 */
	public final int writeText(RClassLoader target) {
		int size = getBytes(myWorkArea);
		target.printHexBytes(myWorkArea, size);
		return size;
	}
	public int getLength(){return size;}
	public String toString(){return BCODE.getInstructionString(code);}
	
	public void aaMarkByteCode(Vector<ConstantPoolElement> markConstants){}
}
