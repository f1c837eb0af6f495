/*
 * Holds one bytecode method with its stack and local sizes, code bytes and optional exception,
 * line-number and variable tables, and emits it as C source or as binary CAP data. verifyer()
 * builds the ByteCodes converter in bcodeX. Every later step reads bcodeX: address mapping,
 * outputClassData, outputCAP and marking. So verifyer must run first. outputPrototype prints, once
 * per loader, a struct typedef whose name depends on the exception-handler count, then the
 * method's declaration. outputClassData prints an initializer in the same field order.
 */
package avm.romize;

import avm.romize.bytecode.ByteCodes;
import avm.romize.main.romizer;

import java.io.IOException;
import java.util.Hashtable;

public final class MethodDefBytecode extends MethodDef {
    private int max_stack;
    private int max_locals;
    private CodeExceptionHandler exception_handler;
    private CodeLineNumberTable line_number_table;
    private CodeVariableTable variable_table;
    private byte [] code;

    /**
     * Null until verifyer() runs.
     */
    private ByteCodes bcodeX;

    CodeExceptionHandler getCodeExceptionHandler(){return exception_handler;}
    public int getMaxStack(){ return max_stack;}
    public int getMaxLocals(){return max_locals;}
    public byte [] getCode(){ return code;}
    public CodeLineNumberTable getLineNumberTable(){return  line_number_table;}
    /**
     * Maps an address in the original code to its address in the converted code, through the
     * ByteCodes object from verifyer.
     */
    public int oldAddrToNewAddr(int old_addr){
	return bcodeX.oldToNew(old_addr);
    }

    MethodDefBytecode(int accessFlags,
		      RUTF8 name,
		      RUTF8 descriptor,
		      int[] arg_info,
		      RClass clazz,
		      byte [] code,
		      int max_stack,
		      int max_locals,
		      CodeExceptionHandler handler,
		      CodeLineNumberTable t1,
		      CodeVariableTable t2


		      ) {
	super(accessFlags, name, descriptor, arg_info, clazz);
	this.max_stack   = max_stack;
	this.max_locals  = max_locals;
	this.exception_handler = handler;
	// When C.KEEP_LINENUMBER_TABLES is false the table stays null, and both outputs then write a
	// length of 0 and a NULL pointer for it.
	if( C.KEEP_LINENUMBER_TABLES){
	    this.line_number_table = t1;
	}
	this.variable_table = t2;
	this.code = code;

	// Each attached table gets a back link to this method before any output is produced.
	if( exception_handler != null ){
	    exception_handler.setOwnerMethod( this );
	}
	if( line_number_table != null ){
	    line_number_table.setOwnerMethod( this );
	}
	if( variable_table != null ){
	    variable_table.setOwnerMethod( this );
	}
    }

    public void outputClassData(){
	RClassLoader loader = getOwner().getClassLoader();
	// Called before the struct text, so whatever ByteCodes prints comes first; its return value
	// fills the struct's code_length slot.
	int  max_addr_tbl_size = bcodeX.output();
	// Despite its name, this holds the line-number table's symbol, printed into the line_numbers
	// field, and stays NULL when that table is absent or empty.
	String var_tbl_name = "NULL";
	int ltn_len = 0;
	if( (line_number_table != null) && (line_number_table.length()!=0) ){
	    ltn_len = line_number_table.length();
	    line_number_table.outputClassData();
	    var_tbl_name = line_number_table.getCodingName();
	}
	int  exc_len = 0;
	if( (exception_handler!=null) && (exception_handler.length() != 0) ){
	    exc_len = exception_handler.length();
	}
	int variable_tbl_size = 0;
	String variable_tbl_name = "NULL";
	if( (variable_table != null) && (variable_table.length() != 0) ){
	    variable_table.outputClassData();
	    variable_tbl_size = variable_table.length();
	    variable_tbl_name = variable_table.getCodingName();
	}

	// The struct type is chosen by handler count, e.g. two handlers give MethodDefBytecodeR2T;
	// outputPrototype prints the typedef of the same name.
	String type  = ("MethodDefBytecodeR"+exc_len+"T").intern();

	TotalUTF8 totalUTF8 = loader.getTotalUTF8();

	loader.println(RClass.storage()+"const "+type+" " + getCodingName() + "= {" );
	loader.println("\t{" );

	// method header
	loader.println("\t\t(ClassFileT*) &" + getOwner().getCodingName()+","  );
	loader.println("\t\t0x"+C.toHex4(getAccessFlags())+"," );
	loader.println("\t\t"+getArgSize()+"," );

	loader.println("	  #if (METHOD_TABLE_ENABLE == 1)");
	loader.println("\t\t"+getMethodIndex()+"," );
	loader.println("	  #endif /* (METHOD_TABLE_ENABLE == 1) */");

	loader.println("\t\t{");
        // The name pointer is dropped (NULL) only for a static, non-clinit method that is private
        // or package-private, unless C.KEEP_PACKAGE_PRIVATE_STATIC_METHODNAME keeps it.
        if( C.KEEP_PACKAGE_PRIVATE_STATIC_METHODNAME  ||
            isClinit() ||
            !isStatic() ||
            (!isPrivate() && !isPackagePrivate()) ) {
            loader.println("\t\t\t(Utf8InfoT*) &" + totalUTF8.findUTF8( getName() ) + "," );
        }else {
            loader.println("\t\t\tNULL,");
        }
	loader.println("\t\t\t(Utf8InfoT*) &" + totalUTF8.findUTF8( getDescriptor()));
	loader.println("\t\t}");
	loader.println("\t}," );

	loader.println("\t"+ max_stack +", " + max_locals + "," );
	loader.println("\t"+ ltn_len + ", " + exc_len + ",");
	loader.println("\t"+ max_addr_tbl_size + "," );
	// Under C.METHOD_REDUCTION an empty code array gets a NULL pointer instead of a reference to
	// the _code symbol.
	if( C.METHOD_REDUCTION && code.length == 0 ){
		loader.println("\tNULL,");
	} else {
		loader.println("\t"+ getCodingName() + "_code," );
	}
	// These JDWP-only values follow the typedef order: original code length, address conversion
	// table size, variable table size, then the two table pointers.
	loader.println("  #if (JDWP == 1)");
	loader.println("\t"+ code.length   + "," );

	//for address table
	loader.println("\t"+ bcodeX.getCvtTblSize() + ",");
	loader.println("\t"+ variable_tbl_size  + "," );
	loader.println("\t"+ bcodeX.getCvtTblName() + "," );
	loader.println("\t"+ variable_tbl_name  + "," );

	loader.println("  #endif" );
	loader.println("\t"+ var_tbl_name  + "," );

	// The handler array is printed only when handlers exist, as the typedef declares the array
	// only for a nonzero count.
	if(exc_len != 0){
	    loader.println("\t{" );
	    exception_handler.outputClassData();
	    loader.println("\t}" );
	}

	loader.println("};" );
    }

    /**
     * Must run before any output or marking. It builds the converter from the raw code and
     * registers the variable table's strings in the loader's TotalUTF8, using the owner's constant
     * pool.
     */
    public void verifyer(){
	bcodeX = new ByteCodes( this, code);
	if( variable_table != null ){
	    variable_table.registUTF8( getOwner().getClassLoader().getTotalUTF8(),
				       getOwner().getConstantPools() );
	}
    }

    public void outputPrototype(){
	RClassLoader loader = getOwner().getClassLoader();

	int exc_len = 0;
	if( exception_handler != null ){
	    exc_len = exception_handler.length();
	}
	String type  = ("MethodDefBytecodeR"+exc_len+"T").intern();
	String tag = ("_MethodDefBytecodeR"+exc_len).intern();

	// The per-loader hash records which R<n>T typedefs were already printed, so each handler count
	// gets exactly one typedef.
	Hashtable hash = loader.get_bmethod_hash();
	if( ! (hash.get(type) != null)){
	    loader.println( "\ttypedef struct "+tag+" {" );
	    loader.println( "\t\tMethodInfoT header;");


	    loader.println( "\t\t");
	    //  Code data
	    loader.println( "\t\tnano_u2 max_stack;");
	    loader.println( "\t\tnano_u2 max_locals;");
	    loader.println( "\t\tnano_u2 line_number_table_length;");
	    loader.println( "\t\tnano_u2 exception_handler_length;");
	    loader.println( "\t\tnano_u2 code_length;");
	    loader.println( "\t\t");
	    loader.println( "\t  #if (JDWP == 1)");
	    loader.println( "\t\tnano_u1 *code;");
	    loader.println( "\t  \tnano_u2 orinal_code_length;");
	    loader.println( "\t\tnano_u2 addr_cvt_tbl_size;");
	    loader.println( "\t\tnano_u2 variable_tbl_size;");
	    loader.println( "\t\tconst AddrCvtTblT *addr_tbl;");
	    loader.println( "\t\tconst VariableTblT *var_tbl;");
	    loader.println( "\t  #else");
            loader.println( "\t\tconst nano_u1 *code;");
	    loader.println( "\t  #endif /* JDWP */");

	    loader.println("\t\tconst LineNumberT *line_numbers;");

	    if( exc_len != 0){
		loader.println("\t\tconst ExceptionHandlerT exception_handlers["+exc_len+"];");
	    }
	    loader.println( "\t} "+type+";");
	    hash.put(type,type);
	}

	loader.println(romizer.static_prototype+"const "+type+" " + getCodingName()+";");

    }

    /**
     * Writes sizes as variable-length unsigned numbers in a fixed order, then the body and each
     * non-empty table in the same order. fix() must precede getCodeLength, and the converted
     * length comes before the original code.length. A table with length 0 writes a count of 0 and
     * no body.
     */
    public void outputCAP( MyDataOutputStream out ) throws IOException {
	boolean valid_ltt = false;
	boolean valid_eht = false;
	boolean valid_vt = false;

	out.writeVU( max_stack );
	out.writeVU( max_locals );
	bcodeX.fix();
	out.writeVU( bcodeX.getCodeLength());
	
	if( (line_number_table != null) && (line_number_table.length()!=0) ){
	    valid_ltt = true;
	    out.writeVU( line_number_table.length() );
	} else {
	    out.writeVU(0);
	}
	if( (exception_handler != null) && ( exception_handler.length() != 0 )){
	    valid_eht = true;
	    out.writeVU( exception_handler.length() );
	} else {
	    out.writeVU(0);
	}
	out.writeVU( code.length);
	if( (variable_table != null) && ( variable_table.length() != 0 )){
	    valid_vt = true;
	    out.writeVU( variable_table.length() );
	} else {
	    out.writeVU(0);
	}
	
	// write size of cvt table.
	int cvtTblSize = bcodeX.getCvtTblSize();
	out.writeVU( cvtTblSize );

	// body
	bcodeX.outputCAP(out);


	if( valid_ltt ){
	    line_number_table.outputCAP(out);
	}
	if( valid_eht ){
	    exception_handler.outputCAP(out);
	}
	if( valid_vt ){
	    variable_table.outputCAP(getOwner().getClassLoader().getTotalUTF8(),out);
	}
	if( cvtTblSize != 0 ){
	    bcodeX.outputAddrCvtTable(out);
	}
    }
    /**
     * aaMethodMarked_ from the superclass guards this, so the bytecodes are marked only on the
     * first call.
     */
    public void aaMarkMethod(){
	if( ! aaMethodMarked_ ){
	    super.aaMarkMethod();
	       bcodeX.aaMarkByteCodes();
	}
    }

    public void aaMarkMethod(boolean clinit_skip){
	// The flag is read before the super call, so the bytecodes are marked only when the method was
	// unmarked on entry.
	boolean has_marked = aaMethodMarked_;
	super.aaMarkMethod(clinit_skip);
	if( ! has_marked ){ // first call
	    bcodeX.aaMarkByteCodes();
	}
    }
}
