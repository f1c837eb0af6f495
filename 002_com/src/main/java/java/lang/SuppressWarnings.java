package java.lang;

/**
 * Names the compiler warnings to suppress in the annotated element.
 */
public @interface SuppressWarnings {
	String[] value();
}
