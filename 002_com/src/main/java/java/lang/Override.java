package java.lang;

/**
 * Marks a method that overrides or implements a method of a supertype. Checked by the compiler
 * only.
 */
public @interface Override {
}
