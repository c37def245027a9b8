package com.obsatro.navapp.internals;

/**
 * Marks the API's data objects, which DataObjectInvocationHandler backs with JSON.
 */
public interface Data {
}
