package com.ixrovel.music.ytube;

import com.google.api.a.a.a.e;

public interface I18DataListener {
    /**
     * Called on the main thread from FetchI18Data.onPostExecute.
     */
    void fetchedCountryCode(e countries);
}
