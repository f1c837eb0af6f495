/*
 * Collects romized instances, gives each an ID and a cell name inside the static_pages array, and
 * emits that array as C data, writing each instance's own data before it.
 */
package avm.romize;

import java.util.Vector;

public final class TotalRomizeInstance
	implements Outputable
{
	Vector<RInstance> vec = new Vector<RInstance>();
	RClassLoader loader;

	public TotalRomizeInstance(RClassLoader loader)
	{
		this.loader = loader;
	}
	/**
	 * The cell name uses the position before adding, so the first instance gets
	 * static_pages[0].cell.
	 */
	public void add(RInstance r)
	{
		int idx = vec.size();
		vec.add(r);
		r.setID(loader.getInstanceID());
		r.setCellName(getCodingName()+"["+idx+"].cell");
	}
	public void outputClassData()
	{
		int i;
		RInstance rt;

		loader.println("\n\n\n"); //--------------------------------------------------------
		loader.println("extern const RomizeInstanceT "+getCodingName()+"[];");

		for(i = 0; i<vec.size(); i++)
		{
			((RInstance)vec.elementAt(i)).outputClassData();
		}

		loader.println("const RomizeInstanceT "+getCodingName()+"[] = {");
		for(i = 0; i<vec.size(); i++)
		{
			rt = (RInstance)vec.elementAt(i);
			loader.println("\t{");
			if(rt.getName() == null)
				loader.println("\t\tNULL,");
			else
				loader.println("\t\t\""+rt.getName()+"\",");
			loader.println("\t\t(InstanceT *) &"+rt.getCodingName()+",");
			loader.println("\t\t{{{");
			// The header word is 0x8000 ORed with the entry's position.
			loader.println("\t\t\t0x8000U | "+i+"U,");
			loader.println("\t\t\t0, 0, 0, 0, 0");
			loader.println("\t\t}}}");
			loader.println("\t},");
		}
		// An all-zero entry ends the array.
		loader.println("\t{0, 0, {{{0, 0, 0, 0, 0, 0}}}}");
		loader.println("};");
	}
	public String getCodingName()
	{
		return "static_pages";
	}
}
