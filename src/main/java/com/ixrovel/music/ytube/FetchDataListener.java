package com.ixrovel.music.ytube;

import com.google.api.a.a.a.t;

/**
 * Callback for MakeRequestTask. onDataFetched only ever receives a non-empty result.
 */
public interface FetchDataListener {

    void onDataFetched(t result);

    void errorOnDataFetched();
}
