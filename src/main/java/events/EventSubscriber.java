package events;

import java.util.concurrent.Executor;

/**
 * Delivers published events of a type to its handlers; its host hands it in.
 */
public interface EventSubscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
