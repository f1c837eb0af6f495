package avm.romize;

// interface for output ROM image data.
public interface Outputable {
	/**
	 * Writes this object's ROM data. getCodingName gives the C symbol used to refer to it.
	 */
	public abstract void outputClassData();
	public abstract String getCodingName();    // Object`s output name
}
