/*
 * Non-instantiable placeholder type for float; it has no members.
 */
package java.lang;

public final class Float {
	private Float(){}
}
