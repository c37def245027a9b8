/*
 * A generic interface with one type parameter and no methods.
 */
package component;

public interface ValueProvider<T> {
}
