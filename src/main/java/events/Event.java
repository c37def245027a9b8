package events;

public interface Event<T> {
    /** The published object. */
    T getPayload();
}
