package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

/**
 * A data object whose attributes are read by key.
 */
public interface Info extends Data {
    String getAttribute(String key);
}
