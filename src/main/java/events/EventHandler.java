/*
 * Receives each published event whose payload is a T or a subtype.
 */
package events;

public interface EventHandler<T> {
    void handle(Event<? extends T> event);
}
