/*
 * Base for constant-pool entries, carrying a use counter that callers increment.
 */
package avm.romize.constantpool;

public abstract class ConstantPoolElement {
	private int usecount=0;
	public void incUseCount(){
		usecount++;
	}
	public int getUseCount(){return usecount;}
}
