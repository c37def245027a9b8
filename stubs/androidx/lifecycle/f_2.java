package androidx.lifecycle;

/**
 * Stand-in for an obfuscated androidx lifecycle type that ActivityDelegate names; nothing uses it.
 */
public class f_2 {
}
