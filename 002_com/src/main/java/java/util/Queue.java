/*
 * Collection contract adding offer, poll and remove for queue-style access.
 */
package java.util;

/*
 * java.util.Queue<E>
 */
public interface Queue<E> extends Collection<E> {
	public boolean offer(E o);
	public E poll();
	public E remove();
}
