package java.util;

/*
 * java.util.Set<E>
 */
public interface Set<E> extends Collection<E> {
}
