/*
 * Declares no methods, so implementing it only tags a type.
 */
package plugin;

public interface ActivityResultListener {
}
