/*
 * Emits the C declarations and data for a per-class method entry built from an abstract method
 * definition and a parent class. The prototype declares a MethodInfoT constant when
 * METHOD_TABLE_ENABLE is 1, and otherwise #defines this entry's coding name to the original
 * method's coding name. The class data is wrapped in the same conditional and is written at most
 * once per object.
 */
package avm.romize;

import avm.romize.main.romizer;

public class MethodDefAbstractFake extends MethodDefAbstract {
    private MethodDef originalMethod;
    private RClass baseClass;
    /**
     * Set after the first outputClassData call so that repeated calls add no duplicate definition.
     */
    private boolean output_done = false;

    MethodDefAbstractFake( MethodDefAbstract omd,
			   RClass parent ){
	super(omd,parent);
	baseClass = parent;
	originalMethod = omd;
    }

    public MethodDef getOriginalMethod(){
	return originalMethod;
    }

    public String getCodingName(){
	// Built from the parent's coding name plus the method index in C.toHex4 form, so entries in
	// one class differ only by index.
	return baseClass.getCodingName() + "_Vmethod_X" + C.toHex4(getMethodIndex());
    }

    public void outputClassData(){
	if( output_done ){
	    return;
	}
	RClassLoader loader = baseClass.getClassLoader();
	loader.println("#if (METHOD_TABLE_ENABLE == 1)");
	super.outputClassData();
	loader.println("#endif /* (METHOD_TABLE_ENABLE == 1) */");
	output_done = true;
    }

    public void outputPrototype(){
	RClassLoader loader = baseClass.getClassLoader();
	loader.println("#if (METHOD_TABLE_ENABLE == 1)");
	loader.println(romizer.static_prototype+"const MethodInfoT " + getCodingName()+";");
	loader.println("#else");
	// Without the method table the entry's name becomes an alias for the original method's symbol,
	// so it needs no storage of its own.
	loader.println("  #define " + getCodingName() + " "+originalMethod.getCodingName());
	loader.println("#endif /* (METHOD_TABLE_ENABLE == 1) */");
    }
    
      
}
