/*
 * Wraps instructions whose operand is a two-byte constant-pool index. update() remaps that index
 * to the global pool without changing the size. aaMarkByteCode adds the fields, classes and
 * methods each opcode needs to the mark list. getBytes may swap in a special opcode chosen from
 * the resolved method or field, and it stores that new value back into code.
 */
package avm.romize.bytecode;

import avm.romize.BCODE;
import avm.romize.C;
import avm.romize.FieldDef;
import avm.romize.MethodDef;
import avm.romize.MethodDefNative;
import avm.romize.RClass;
import avm.romize.RUTF8;
import avm.romize.constantpool.ConstantPoolElement;

import java.util.Vector;

/** 定数プールのindexを引数にもつ命令。 */
public final class B_cpindexUS extends B {
	private short  index;
	public B_cpindexUS(ByteCodes all,int addr,int code,short index) {
		super(all,addr,code,3);// 予めbytecode, 命令長を決定、設定する
		this.index=index; }

	public boolean update() {
		index = (short)all.tcp.findGlobalIndex(all.cpool, index);
		return false; }
    public String toString(){ return BCODE.getInstructionString(code)+" "+all.cpool.getInfo(index); }

	
	public void aaMarkByteCode(Vector<ConstantPoolElement> markConstants){
		MethodDef method;
		switch(this.code){
		case 20: // LDC2_W
			break;

		case 178: // GETSTATIC
		case 179: // PUTSTATIC
		case 180: // GETFIELD
		case 181: // PUTFIELD
			FieldDef field = (FieldDef)all.cpool.getInfo( index );
			// Only static field accesses also mark the field's owner class.
			if(code==178||code==179)
				markConstants.add(field.getOwner());
			
			// 配列の場合は要素のクラスを、オブジェクト参照の場合はその型のクラスをマークする。
			if(field.isArray()){
				String name = field.getArrayElementClassName();
                if(name!=null) {
                    RClass rc = field.getOwner().getClassLoader().findLoadedClass(name);
                    if(rc!=null)    markConstants.add(rc);
                }
			}
			else if(field.isObjectRef()){
				String name = C.getClassNameFromType(field.getDescriptor().convertToString());
				RClass rc = field.getOwner().getClassLoader().findLoadedClass(name);
				if(rc!=null) markConstants.add(rc);
			}
			break;

		case 182: // INVOKEVIRTUAL
			method = (MethodDef)all.cpool.getInfo(index);
			markConstants.add( method );
			// Every subclass is scanned for its first non-static, non-constructor method with the
			// same name and descriptor. That method is marked only if its class may be
			// instantiated, and the search in that subclass stops there either way.
			RClass[] implementors = method.getOwner().aaGetAllSubclasses();
			RUTF8 methodName = method.getName();
			RUTF8 methodDesc = method.getDescriptor();
			for( RClass subCls : implementors ){
				for( MethodDef cand : subCls.getMethods() ){
					// オーバーライドしているメソッドのみを対象とする。
					if( cand.isStatic()
					||  cand.isConstructor()
					|| !cand.getName().equals(methodName)
					|| !cand.getDescriptor().equals(methodDesc)
					|| !method.isAccessable(subCls) ) continue;
					if( !cand.getOwner().getClassLoader().aaGetUnnecessaryInfo().isNotInstantiated(cand.getOwner()) )
					markConstants.add(cand);
					break;
				}
			}
			break;

		case 183: // INVOKESPECIAL
			method = (MethodDef)all.cpool.getInfo(index);
			boolean afterSuperCall = false;
			RClass thisClass = this.all.method.getOwner();
			// A static target throws an exception whose message names
			// IncompatibleClassChangeError.
			if(method.isStatic()) throw new RuntimeException("IncompatibleClassChangeError");
			// A call to a non-constructor counts as a super call when the calling class has
			// ACC_SUPER set and appears among the subclasses of the method's owner.
			if(!method.isConstructor() && thisClass.isACC_SUPER()) {
				RClass [] allSub = method.getOwner().aaGetAllSubclasses();
				for(RClass con : allSub) if(con.equals(thisClass)) afterSuperCall = true;
			}
			if(!afterSuperCall){
				markConstants.add(method);
				break;
			}
			// superの場合は同じメソッドシグネチャがスーパークラスの階層にあることを確認する。
			RClass superClass = thisClass.getSuperClass();
			while(true){
				// Reaching the top of the hierarchy without finding the signature throws.
				if(superClass==null) throw new RuntimeException();
				if(superClass.aaFindInstanceMethod(method.getName(), method.getDescriptor())!=null){
					markConstants.add(method);
					// The return ends marking directly, because the while loop has no other exit.
					return;
				}
				superClass = superClass.getSuperClass();
			}

		case 184: // INVOKESTATIC
			method = (MethodDef)all.cpool.getInfo(index);
			markConstants.add( method.getOwner() );
			markConstants.add( method );
			break;

		case 187: // NEW
		case 189: // ANEWARRAY
		case 192: // CHECKCAST
		case 193: // INSTANCEOF
			// These opcodes mark the referenced class itself.
			markConstants.add((RClass)all.cpool.getInfo(index));
			break;

		default:
			super.aaMarkByteCode(markConstants);
			break;
		}
	}

	/**
	 * 必要に応じて特殊なbytecodeへの置き換えを行い、バイト表現に変換する。*/
	public int  getBytes(byte[] buffer){
		int wide = 0;
		// INVOKESTATIC becomes 203 for a native method of a simple-native owner. It becomes 206 or
		// 207 when the owner matches one of the two named classes and the method name starts with
		// one of the listed prefixes.
		if(code==184){
			MethodDef method = (MethodDef)all.tcp.getInfo(index);
			if(method instanceof MethodDefNative &&	method.getOwner().isSimpleNative())
				code=203;
			else{
				String owner = method.getOwner().getAbsClassNameString();
				if( owner.equals( "jp/co/belsabex/avm/LoadableModule" ) ){
					String name = method.getName().convertToString();
					if(name.startsWith("INVOKESTATICCAP"))
						code=206;
					else if(name.startsWith("NEWINSTANCECAP"))
						code=207;
				}
				else if( owner.equals( "java/lang/Class" ) ){
					String name = method.getName().convertToString();
					if(name.startsWith("NEWINSTANCECAP"))
						code=207;
				}
			}
		}
		else if(code==179||code==178||
			 	code==181 ||code==180){
			// For field access, wide is 1 when the field is 64-bit, so the written opcode is one
			// above the converted code. Index 0 skips the field lookup.
			if( index!=0
			 && ((FieldDef)all.tcp.getInfo(index)).is64() )
				wide = 1;
		}
		RClass cls = all.method.getOwner();
		// In bootstrap-loaded classes, INVOKESPECIAL becomes 205 when the access-flag test passes
		// and the target's owner is a superclass of this class, and 204 otherwise.
		if( code==183 && cls.getClassLoader().isBootStrap() ){
			MethodDef method = (MethodDef)all.tcp.getInfo(index);
			boolean afterSuperCall = false;
			if( (method.getAccessFlags() & 0x0020) != 0 && (method.getAccessFlags() & 0x8000 )==0 ){
				RClass super_ = cls.getSuperClass();
				RClass target = method.getOwner();
				while( super_!=null ){
					if( super_.equals(target) ){ afterSuperCall=true; break; }
					super_ = super_.getSuperClass();
				}
			}
			if( afterSuperCall ) code = 205;
			else code = 204;
		}
		buffer[0] = (byte)( convertCode(code)+wide );
		// The index is written big-endian, and the mask keeps each written value to its low eight
		// bits.
		buffer[1] = (byte)((index>>8)&0xff);
		buffer[2] = (byte)((index>>0)&0xff);
		return 3; }
	
}
