/*
 * Non-instantiable placeholder type for double; it has no members.
 */
package java.lang;

public final class Double {
	private Double(){}
}
