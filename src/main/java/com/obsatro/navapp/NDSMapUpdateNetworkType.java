package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;
import com.obsatro.navapp.internals.Data;

/**
 * The networks that map updates may use.
 */
public interface NDSMapUpdateNetworkType extends Data {

    interface Listener extends Callback {
        void onNDSMapUpdateNetworkTypes(NDSMapUpdateNetworkType networkTypes);
    }
}
