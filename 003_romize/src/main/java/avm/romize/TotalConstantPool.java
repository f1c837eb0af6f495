/*
 * Builds one merged, de-duplicated constant pool for all classes of a loader and emits it both as
 * a C array and as count-prefixed binary sections. Elements come in through addElementZ and are
 * reordered by sort. Then finish numbers them with global indices and gathers the classes, fields
 * and methods owned by other loaders. findGlobalIndex maps an entry of a class's own pool to its
 * global index. The parallel vectors vtag, vinfo and vcount must stay index-aligned, and the
 * output methods rely on the sorted order keeping each kind of element together.
 */
package avm.romize;

import avm.romize.constantpool.CPDouble;
import avm.romize.constantpool.CPFieldOrMethod;
import avm.romize.constantpool.CPFloat;
import avm.romize.constantpool.CPInt;
import avm.romize.constantpool.CPLong;
import avm.romize.constantpool.ConstantPoolElement;
import avm.romize.constantpool.ConstantPools;

import java.io.IOException;
import java.util.Vector;

//========================================================
public final class TotalConstantPool
	implements Outputable
{
	/**
	 * vtag, vinfo and vcount are parallel: position i holds the tag, the element and the reference
	 * count of one pool entry, and every append and swap updates all three.
	 */
	private Vector<Integer> vtag = new Vector<Integer>();
	private Vector<ConstantPoolElement> vinfo = new Vector<ConstantPoolElement>();
	/**
	 * Starts at 1 when an entry is appended and grows by one for each equal element later passed
	 * to addElementZ.
	 */
	private Vector<Integer> vcount = new Vector<Integer>(); ///reference count.
	/**
	 * Global index of each position, built once by createGlobalIndex from the order at that
	 * moment; null until then.
	 */
	private int[] gindex; ///global index array.
	private RClassLoader loader;

	//===========================================================================
	//sort key of the element at i, derived from its tag.
	private int point(int i)
	{
		int n;
		// Tag 8 sorts first, then 3, 4, 5, 6 and 23, then 25, 89, 153, 217, 57 and 121, with 26
		// last; unlisted tags get 0 and sort before all of them.
		switch(vtag.elementAt(i).intValue())
		{
		case 3:   	n = 0x00020000; break;
		case 4:   	n = 0x00030000; break;
		case 5:   	n = 0x00040000; break;
		case 6:   	n = 0x00050000; break;
		case 8:
			n = 0x00010000;
			// The low 16 bits carry the string's index, so strings keep that order among
			// themselves; an index of 0x10000 or more would overlap the next tag's key.
			if(C.CP_STRING_KEEP_AS_UCS2) //sort by string index.
				n |= ((RUCS2)vinfo.elementAt(i)).getIndex();
			break;
		case 23:  	n = 0x00060000; break;
		case 25:  	n = 0x000A0000; break;
		case 26:  	n = 0x00140000; break;
		case 57:  	n = 0x000E0000; break;
		case 89:  	n = 0x000B0000; break;
		case 121: 	n = 0x000F0000; break;
		case 153: 	n = 0x000C0000; break;
		case 217: 	n = 0x000D0000; break;
		default:
			n = 0;
		}
		return n;
	}

	/**
	 * True when a must move after b, that is, when a's key is strictly greater; equal keys never
	 * swap.
	 */
	private boolean need_swap(int a, int b)
	{
		int valA = point(a);
		int valB = point(b);
		return (valA > valB);
	}
	/**
	 * Shell sort with the 1, 4, 13, 40 gap sequence. For 10 elements h grows 1, 4, 13; the 13 pass
	 * finds no pairs, then the 4 and 1 passes run. Like any shell sort it may reorder entries with
	 * equal keys.
	 */
	public void sort()
	{
		int h = 1;
		while(h < vinfo.size()) h = 3*h+1;

		while(h>0)
		{
			for(int i = h; i<vinfo.size(); i++)
			{
				// Insertion step over elements h apart; all three vectors are swapped together so
				// they stay aligned.
				for(int j = i; j>=h && need_swap(j-h, j); j-= h)
				{
					Integer ti = vtag.elementAt(j);
					ConstantPoolElement ia = vinfo.elementAt(j);
					Integer ca = vcount.elementAt(j);
					//swap.
					vtag.set(j, vtag.elementAt(j-h));
					vinfo.set(j, vinfo.elementAt(j-h));
					vcount.set(j, vcount.elementAt(j-h));

					vtag.set(j-h, ti);
					vinfo.set(j-h, ia);
					vcount.set(j-h, ca);
				}
			}

			h/=3;
		}
	}
	private void incCount(int index)
	{
		Integer n = vcount.elementAt(index);
		vcount.set(index, new Integer(n.intValue()+1));
	}
	/**
	 * Returns true when nothing is appended: the tag is 9 or 10 under METHOD_REDUCTION, or an
	 * equal entry with the same tag exists and its count is raised. Returns false after appending
	 * a new entry. A new string, or a reference to a class or member owned by another loader, also
	 * registers the needed names in the loader's UTF8 or string table.
	 */
	public boolean addElementZ(int tag, ConstantPoolElement info)
	{
		if(C.METHOD_REDUCTION){
			if( tag == 9)
				return true;
			if( tag == 10)
				return true;
		}

		// Linear scan for an equal entry with the same tag; if an existing entry has that tag and
		// the tag is outside the listed set, the add fails with an exception.
		for(int i = 0; i < vtag.size(); i++)
		{
			Integer tagi = vtag.elementAt(i);
			if(tagi.intValue() == tag)
			{
				ConstantPoolElement e = (ConstantPoolElement)vinfo.elementAt(i);
				switch(tagi.intValue())
				{
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
				case 8:
				case 12:
				case 23:
				case 25:
				case 26:
				case 57:
				case 89:
				case 121:
				case 153:
				case 217:
					if(e.equals(info))
					{
						incCount(i);
						return true;
					}
					break;
				default:
					throw new RuntimeException("has unresolve constantpool!, tag:"+C.getTypeName(tagi.intValue())+"("+info+")");
				}
			}
		}

		if(! C.CP_STRING_KEEP_AS_UCS2)
		{
			if(tag == 8)
			{
				loader.getTotalUTF8().addElementX((RUTF8)info);
			}
		}
		else if(tag == 8)
		{
			// In UCS2 mode the string table holds exactly the pool's strings, in pool order.
			loader.getTotalCPString().addElementX((RUCS2)info);
		}

		//deal reference to outside.
		switch(tag)
		{
		// For a class from another loader, its absolute name goes into the UTF8 table.
		case 23:
			{
				RClass p = (RClass)info;
				if( p.getClassLoader() != loader )
				{
					//external class.
					loader.getTotalUTF8().addElementX(((RClass)info).getAbsClassNameUTF8());
				}
			}
			break;
		case 25:
		case 26:
		case 57:
		case 89:
		case 121:
		case 153:
		case 217:
			{
				// For a member whose owner belongs to another loader, its name, its descriptor and
				// its owner's name go into the UTF8 table.
				Member p = (Member)info;
				if ( p.getOwner().getClassLoader() != loader )
				{
					//external class
					loader.getTotalUTF8().addElementX(p.getName());
					loader.getTotalUTF8().addElementX(p.getDescriptor());
					// getExternal lists the owner as an external class, written by name.
					loader.getTotalUTF8().addElementX(p.getOwner().getAbsClassNameUTF8());
				}
			}
			break;
		}

		vtag.add(new Integer(tag));
		vinfo.add(info);
		vcount.add(new Integer(1));
		return false;
	}
	TotalConstantPool(RClassLoader loader)
	{
		this.loader = loader;
	}
	public void dump(){}
//==========================================================
	public ConstantPoolElement getInfo(int index)
	{
		// Reverse lookup by global index, scanning linearly; gindex must already be built. With
		// gindex [1, 2, 3, 5], index 5 returns the fourth element, while index 4 (the second slot
		// of a long or double) throws.
		for(int i=0; i<gindex.length; i++)
		{
			if(gindex[i] == index)
			{
				return vinfo.elementAt(i);
			}
		}

		//error found.
		throw new RuntimeException("There is no element for index="+index);
	}
	/**
	 * Only the low 16 bits of index0 are used; 0 stays 0, and under METHOD_REDUCTION every field
	 * or method reference maps to 0. The entry is matched by tag and equals, and the first match
	 * builds gindex, so sorting and all additions must be done before this is called.
	 */
	public int findGlobalIndex(ConstantPools cp, int index0)
	{
		if(index0 == 0)
			return 0; //zero index.

		int tag = cp.getTag(index0 & 0xffff);
		ConstantPoolElement info;



		info = cp.getInfo(index0 & 0xffff);

		if( C.METHOD_REDUCTION ) {
			if( info instanceof CPFieldOrMethod )
				return 0;
		}


		for(int i = 0; i < vtag.size(); i++)
		{
			if(vtag.elementAt(i).intValue() == tag )
			{
				if( !vinfo.elementAt(i).equals(info) )
					continue;
				else
				{
					if(gindex == null) createGlobalIndex();
					return gindex[i];
				}
			}
		}

		// Reached when the entry was never added to this pool.
		throw new RuntimeException("GlobalConstantPool index is not found! tag:"+C.getTypeName(tag)+", info:"+info);
	}
//=========================================================================================
//=========================================================================================
//=========================================================================================
	private int num_cp_string = 0;
	private int num_cp_int    = 0;
	private int num_cp_float  = 0;
	private int num_cp_long   = 0;
	private int num_cp_double = 0;
	private int num_cp_classes = 0;
	private int num_cp_fields  = 0;
	private int num_cp_methods = 0;
	private int num_cp = 0;
	private RClass[] ext_classes;
	private MethodDef[] ext_methods;
	private FieldDef[] ext_fields;
	/**
	 * Numbers entries from 1, leaving 0 for the dummy slot, and a long or double takes two
	 * indices. For example, a string, an int, a long and a class get 1, 2, 3 and 5, giving num_cp
	 * 5, string_end 2 and long_start 3. Also fills the per-kind counters read by the output
	 * methods.
	 */
	private void createGlobalIndex()
	{
		int lstr = -1;
		int lint = 0xffff;
		gindex = new int[vinfo.size()];
		int idx = 1;

		for(int i = 0; i < vinfo.size(); i++)
		{
			ConstantPoolElement e = (ConstantPoolElement)vinfo.get(i);

			gindex[i] = idx;

			if(e instanceof CPLong)
			{
				// lint keeps the lowest index of any long or double, and stays 0xffff if there is
				// none.
				if(idx < lint) lint = idx;
				idx++;
				num_cp_long++;
			}
			else if(e instanceof CPDouble)
			{
				if(idx < lint) lint = idx;
				idx++;
				num_cp_double++;
			}
			else if(e instanceof CPInt)
			{
				num_cp_int++;
			}
			else if(e instanceof CPFloat)
			{
				num_cp_float++;
			}
			else if(e instanceof RUTF8 || e instanceof RUCS2)
			{
				num_cp_string++;
				// One past the last string's index, which is the first index after the string
				// group in sorted order.
				lstr = idx+1;
			}
			else if(e instanceof RClass)
			{
				num_cp_classes++;
			}
			else if(e instanceof FieldDef)
			{
				num_cp_fields++;
			}
			else if(e instanceof MethodDef)
			{
				num_cp_methods++;
			}

			idx++;
		}

		num_cp = idx-1;

		// The slots counted must equal the sum of the per-kind counts, with longs and doubles
		// counted twice; an element of none of the listed kinds breaks this.
		if( num_cp != num_cp_string+num_cp_int+num_cp_float+num_cp_long*2+num_cp_double*2+num_cp_classes+num_cp_fields+num_cp_methods)
			throw new RuntimeException("unknown error!");
		if(lstr == -1) lstr = 0; //no string.

		string_end = lstr;
		long_start = lint;
	}
	/**
	 * Writes the pool as a C array of 32-bit words, one row per index after the zero dummy,
	 * followed by defines for the end of the strings and the start of the longs. Strings, classes,
	 * fields and methods are written as addresses of their generated symbols.
	 */
	public void outputClassData()
	{	if(gindex == null) createGlobalIndex();

		loader.println("\n\n\nstatic const nano_u4 TotalConstantPool[] = {");
		loader.println("\t0x00000000,\t\t\t\t\t\t\t// [0000] Dummy for Zero index.");

		//------------------------------------
		for(int i = 0; i < vinfo.size(); i++)
		{
			ConstantPoolElement e = (ConstantPoolElement)vinfo.get(i);
			int tag = ((Integer)vtag.get(i)).intValue();

			if(e instanceof CPLong)
			{
				long d = ((CPLong)e).getValue();
				// Longs always put the high word first.
				loader.println("\t0x"+C.toHex8((int)(d>>32))+"LU, 0x"+C.toHex8((int)d)+"LU,\t\t\t\t// ["+C.toHex4(gindex[i])+"] LONG: "+d);
			}
			else if(e instanceof CPDouble)
			{
				long d = ((CPDouble)e).getValue();
				double D = ((CPDouble)e).getDoubleValue();
				// Doubles follow C.ENDIAN: 1 puts the high word first, 0 puts the low word first,
				// and any other value emits both orders under preprocessor guards.
				if(C.ENDIAN == 1)
					loader.println("\t0x"+C.toHex8((int)(d>>32))+"LU, 0x"+C.toHex8((int)d)+"LU,\t\t\t\t// ["+C.toHex4(gindex[i])+"] DOUBLE: "+D);
				else if(C.ENDIAN == 0)
					loader.println("\t0x"+C.toHex8((int)d)+"LU, 0x"+C.toHex8((int)(d>>32))+"LU,\t\t\t\t// ["+C.toHex4(gindex[i])+"] DOUBLE: "+D);
				else
				{
					loader.println("#if defined(NANO_BIG_ENDIAN)");
					loader.println("\t0x"+C.toHex8((int)(d>>32))+"LU, 0x"+C.toHex8((int)d)+"LU,\t\t\t\t// ["+C.toHex4(gindex[i])+"] DOUBLE: "+D);
					loader.println("#elif defined(NANO_LITTLE_ENDIAN)");
					loader.println("\t0x"+C.toHex8((int)d)+"LU, 0x"+C.toHex8((int)(d>>32))+"LU,\t\t\t\t// ["+C.toHex4(gindex[i])+"] DOUBLE: "+D);
					loader.println("#endif");
				}
			}
			else if(e instanceof CPInt)
			{
				int d = ((CPInt)e).getValue();
				loader.println("\t0x"+C.toHex8(d)+"LU,\t\t\t\t\t\t\t// ["+C.toHex4(gindex[i])+"] INT: "+d);
			}
			else if(e instanceof CPFloat)
			{
				int d = ((CPFloat)e).getValue();
				float D = ((CPFloat)e).getFloatValue();
				loader.println("\t0x"+C.toHex8(d)+"LU,\t\t\t\t\t\t\t// ["+C.toHex4(gindex[i])+"] FLOAT: "+D);
			}
			else if(e instanceof RUTF8)
			{
				if(C.CP_STRING_KEEP_AS_UCS2)
					throw new RuntimeException("utf8 was found in constant pool:"+e);
				String s = loader.getTotalUTF8().findUTF8((RUTF8)e);
				loader.println("\t(nano_u4) &"+s+",\t\t\t\t\t// ["+C.toHex4(gindex[i])+"] String: "+e);
			}
			else if(e instanceof RUCS2)
			{
				if(!C.CP_STRING_KEEP_AS_UCS2)
					throw new RuntimeException("bad condition");
				String s = loader.getTotalCPString().findUCS2((RUCS2)e);
				loader.println("\t(nano_u4) &"+s+",\t\t\t\t\t// ["+C.toHex4(gindex[i])+"] String: "+e);
			}
			else if(e instanceof RClass)
			{
				String s = ((RClass)e).getCodingName();
				loader.println("\t(nano_u4) &"+s+",\t\t\t\t\t\t// ["+C.toHex4(gindex[i])+"] Class: " + e);
			}
			else if(e instanceof FieldDef)
			{
				String s = ((FieldDef)e).getCodingName();
				loader.println("\t(nano_u4) &"+s+",\t\t\t\t// ["+C.toHex4(gindex[i])+"] "+C.getTypeName(tag)+": " + e);
			}
			else if(e instanceof MethodDef)
			{
				String s = ((MethodDef)e).getCodingName();
				loader.println("\t(nano_u4) &"+s+",\t\t\t// ["+C.toHex4(gindex[i])+"] "+C.getTypeName(tag)+": "+ e);

			}
		}

		loader.println("};");

		String s = "CP_STRING_END_INDEX";
		loader.println("#define "+s+"    0x"+C.toHex4(string_end));

		s = "CP_LONG_START_INDEX";
		loader.println("#define "+s+"    0x"+C.toHex4(long_start));
	}
	public String getCodingName()
	{
		return "TotalConstantPool";
	}
//===========================================================
	public RClass[] getExternalClasses()
	{
		return ext_classes;
	}
	public MethodDef[] getExternalMethods()
	{
		return ext_methods;
	}
	public FieldDef[] getExternalFields()
	{
		return ext_fields;
	}
	private int num_notimpl_methods = 0;
	/**
	 * Collects everything owned by another loader: superclasses and interfaces of every loaded
	 * class, pool classes, and the owners of pool methods and fields, keyed by absolute class
	 * name. External methods and fields are listed once each, checked with contains. Classes,
	 * methods and fields then get 1-based IDs in the order collected.
	 */
	private void getExternal()
	{
		Vector<MethodDef> vmeth = new Vector<MethodDef>(); //external methods
		Vector<FieldDef> vfld = new Vector<FieldDef>(); //external fields.
		int num_class=0;
		int num_methods=0;
		int num_fields=0;

		for(final RClass rc: loader.getAllClasses())
		{
			//process class....
			RClass spc = rc.getSuperClass();
			if(spc.getClassLoader() != loader)
			{
				//external superclass.
				extraExternalClasses.put(spc.getAbsClassNameUTF8(), spc);
			}
			for(final RClass e:rc.getInterfaces())
			{
				if(e.getClassLoader() != loader)
				{
					//external interface.
					extraExternalClasses.put(e.getAbsClassNameUTF8(), e);
				}
			}
		}
		for(int i = 0; i < vinfo.size(); i++)
		{
			ConstantPoolElement e = (ConstantPoolElement)vinfo.get(i);
			if(e instanceof RClass)
			{
				RClass rc = (RClass)e;
				if(rc.getClassLoader() != loader)
				{
					//external class.
					extraExternalClasses.put(rc.getAbsClassNameUTF8(), rc);
					num_class++;
				}
			}
			else if(e instanceof MethodDef)
			{
				MethodDef m = (MethodDef)e;
				if(m.getOwner().getClassLoader() != loader && !vmeth.contains(m))
				{
					//external method.
					vmeth.addElement(m);
					num_methods++;

					//containing class is also a external.
					RClass rc = m.getOwner();
					extraExternalClasses.put(rc.getAbsClassNameUTF8(), rc);
				}

				// Each MethodDefAbstractFake entry is counted, and its original method is also
				// listed as external when another loader owns it.
				if( m instanceof MethodDefAbstractFake)
				{
					//include the original method.
					num_notimpl_methods++;

					MethodDef s = ((MethodDefAbstractFake)m).getOriginalMethod();
					RClass cc = s.getOwner();
					if(cc.getClassLoader() != loader && !vmeth.contains(s))
					{
						//external method.
						vmeth.addElement(s);
						num_methods++;

						//containing class is also a external.
						extraExternalClasses.put(cc.getAbsClassNameUTF8(), cc);
					}
				}
			}
			else if(e instanceof FieldDef)
			{
				FieldDef f = (FieldDef)e;
				if(f.getOwner().getClassLoader() != loader && !vfld.contains(f))
				{
					//external field.
					vfld.addElement(f);
					num_fields++;

					RClass rc = f.getOwner();
					extraExternalClasses.put(rc.getAbsClassNameUTF8(), rc);
				}
			}
		}
		//-------------------------------------------------------
		ext_classes = extraExternalClasses.getAllClasses();
		{
			// Class IDs start at 1, so three external classes get 1, 2 and 3.
			int idx=1;
			for(final RClass n:ext_classes)
			{
				n.setClassID(idx++);
			}
		}
		ext_methods = new MethodDef[vmeth.size()];
		for(int i=0; i<ext_methods.length; i++)
		{
			ext_methods[i] = vmeth.get(i);
			ext_methods[i].setMethodID(i+1);
		}
		//-------------------------------------------------------
		ext_fields = new FieldDef[vfld.size()];
		for(int i=0; i<ext_fields.length; i++)
		{
			ext_fields[i] = vfld.get(i);
			ext_fields[i].setFieldID(i+1);
		}
	}
	/**
	 * Builds gindex and then the external lists; both run only while gindex is still unset, so
	 * later calls do nothing.
	 */
	public void finish()
	{
		if(gindex == null)
		{
			createGlobalIndex();

			getExternal();
		}
	}
	public int getNumberOfConstantPools()
	{
		return num_cp;
	}
	/**
	 * Writes strings, ints, floats, longs and doubles as count-prefixed sections, walking the
	 * sorted pool once with a shared cursor. Each loop stops at the first element of another kind,
	 * so the sort must have grouped the kinds in this order. The float and double sections are
	 * written only when SUPPORT_FLOAT is set.
	 */
	public void outputCAPGeneral(MyDataOutputStream DOS)
		throws IOException
	{
		int i;
		ConstantPoolElement e;

		DOS.writeVU(num_cp_string);
		for(i = 0; i<vinfo.size(); i++)
		{
			e = (ConstantPoolElement)vinfo.get(i);
			// In UCS2 mode only the count is written; the loop just moves the cursor past the
			// strings.
			if(C.CP_STRING_KEEP_AS_UCS2)
			{
				if(!(e instanceof RUCS2)) break;
			}
			else
			{
				if(!(e instanceof RUTF8)) break;
				// In UTF8 mode each string is written as its ID in the UTF8 table.
				int ix = loader.getTotalUTF8().getUTF8ID((RUTF8)e);
				DOS.writeVU(ix);
			}
		}
		DOS.writeVU(num_cp_int);
		for(;i<vinfo.size(); i++)
		{
			e = (ConstantPoolElement)vinfo.get(i);
			if(!(e instanceof CPInt)) break;
			DOS.writeInt(((CPInt)e).getValue());
		}
		if(C.SUPPORT_FLOAT)
		{
			DOS.writeVU(num_cp_float);
			for(;i<vinfo.size(); i++)
			{
				e = (ConstantPoolElement)vinfo.get(i);
				if(!(e instanceof CPFloat)) break;
				DOS.writeInt(((CPFloat)e).getValue());
			}
		}
		DOS.writeVU(num_cp_long);
		for(; i<vinfo.size(); i++)
		{
			e = (ConstantPoolElement)vinfo.get(i);
			if(!(e instanceof CPLong)) break;
			DOS.writeLong(((CPLong)e).getValue());
		}
		if(C.SUPPORT_FLOAT)
		{
			DOS.writeVU(num_cp_double);
			for(; i<vinfo.size(); i++)
			{
				e = (ConstantPoolElement)vinfo.get(i);
				if(!(e instanceof CPDouble)) break;
				DOS.writeLong(((CPDouble)e).getValue());
			}
		}

	}

	/**
	 * Skips the leading constant groups, then writes the class count and the ID of each class.
	 */
	public void outputCAPClasses(MyDataOutputStream DOS)
		throws IOException
	{
		int i;

		ConstantPoolElement e;
		for(i = 0; i<vinfo.size(); i++)
		{
			e = (ConstantPoolElement)vinfo.get(i);
			if(e instanceof RUCS2) continue;
			else if(e instanceof RUTF8) continue;
			else if(e instanceof CPInt) continue;
			else if(e instanceof CPLong) continue;
			else if(e instanceof CPFloat) continue;
			else if(e instanceof CPDouble) continue;
			else break;
		}
		DOS.writeVU(num_cp_classes);
		for(;i<vinfo.size(); i++)
		{
			e = (ConstantPoolElement)vinfo.get(i);
			if(!(e instanceof RClass)) break;
			DOS.writeVU(((RClass)e).getClassID());
		}
	}

	/**
	 * Same skip-then-write pattern, with classes also skipped; fields are written as their field
	 * IDs.
	 */
	public void outputCAPFields(MyDataOutputStream DOS)
		throws IOException
	{
		int i;


		ConstantPoolElement e;
		for(i = 0; i<vinfo.size(); i++)
		{
			e = (ConstantPoolElement)vinfo.get(i);
			if(e instanceof RUCS2) continue;
			else if(e instanceof RUTF8) continue;
			else if(e instanceof CPInt) continue;
			else if(e instanceof CPLong) continue;
			else if(e instanceof CPFloat) continue;
			else if(e instanceof CPDouble) continue;
			else if(e instanceof RClass) continue;
			else break;
		}
		DOS.writeVU(num_cp_fields);
		for(; i<vinfo.size(); i++)
		{
			e = (ConstantPoolElement)vinfo.get(i);
			if(!(e instanceof FieldDef)) break;
			DOS.writeVU(((FieldDef)e).getFieldID());
		}
	}

	/**
	 * Method IDs follow the fields; the final check requires the method group to be the last one
	 * in the pool.
	 */
	public void outputCAPMethods(MyDataOutputStream DOS)
		throws IOException
	{
		int i;

		ConstantPoolElement e;
		for(i = 0; i<vinfo.size(); i++)
		{
			e = (ConstantPoolElement)vinfo.get(i);
			if(e instanceof RUCS2) continue;
			else if(e instanceof RUTF8) continue;
			else if(e instanceof CPInt) continue;
			else if(e instanceof CPLong) continue;
			else if(e instanceof CPFloat) continue;
			else if(e instanceof CPDouble) continue;
			else if(e instanceof RClass) continue;
			else if(e instanceof FieldDef) continue;
			else break;
		}
		DOS.writeVU(num_cp_methods);
		for(; i<vinfo.size(); i++)
		{
			e = (ConstantPoolElement)vinfo.get(i);
			if(!(e instanceof MethodDef)) break;
			DOS.writeVU(((MethodDef)e).getMethodID());
		}

		if(i != vinfo.size())
			throw new RuntimeException("unknown error, vinfo.size(): "+vinfo.size()+", i:"+i);
	}

	/**
	 * Gives each MethodDefAbstractFake entry a consecutive method ID starting at num and returns
	 * how many there were; num 10 with three such entries assigns 10, 11 and 12 and returns 3.
	 */
	public int setMethodIDForNotImplIfMethod(int num)
	{
		int i, k;
		k=0;
		for(i = 0; i<vinfo.size(); i++)
		{
			ConstantPoolElement e = (ConstantPoolElement)vinfo.get(i);
			if(e instanceof MethodDefAbstractFake)
			{
				((MethodDefAbstractFake)e).setMethodID(num);
				num++;
				k++;
			}
		}
		return k;
	}

	/**
	 * Writes num_notimpl_methods, then, for each MethodDefAbstractFake entry, its owner's class ID
	 * and the original method's ID; that count is filled by getExternal, so finish must run first.
	 */
	public void outputCAPNotImplIfMethod(MyDataOutputStream DOS, int count)
		throws IOException
	{
		int i, k;
		MethodDef m;
		ConstantPoolElement e;
		MethodDefAbstractFake fak;

		k=0;
		DOS.writeVU(num_notimpl_methods);
		for(i = 0; i<vinfo.size(); i++)
		{
			e = (ConstantPoolElement)vinfo.get(i);
			if(e instanceof MethodDefAbstractFake)
			{
				fak = (MethodDefAbstractFake)e;
				m = fak.getOriginalMethod();

				DOS.writeVU(fak.getOwner().getClassID());
				DOS.writeVU(m.getMethodID());
				k++;
			}
		}
	}
	/**
	 * Set by createGlobalIndex and written out as CP_STRING_END_INDEX; 0 when the pool holds no
	 * string.
	 */
	private int string_end;
	int getStringEndIndex()
	{
		return string_end;
	}
//===
	private int long_start;
	/**
	 * External classes keyed by absolute class name, filled by addExternalClass and getExternal.
	 */
	RClassHashtable extraExternalClasses = new RClassHashtable();
	/**
	 * Registers a class as external and also adds its name to the UTF8 table.
	 */
	public void addExternalClass(RClass rc)
	{
		extraExternalClasses.put(rc.getAbsClassNameUTF8(), rc);
		loader.getTotalUTF8().addElementX(rc.getAbsClassNameUTF8());
	}
}
