/*
 * Declares no methods; implementing it only tags a type.
 */
package plugin;

public interface LifecycleListener {
}
