package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;

/**
 * Info on the map NavApp uses.
 */
public interface MapInfo extends Info {

    interface Listener extends Callback {
        void onMapInfo(MapInfo mapInfo);
    }
}
