/*
 * Callback that receives a fetched i18n region list response.
 */
package com.ixrovel.music.ytube;

import com.google.api.services.youtube.model.I18nRegionListResponse;

public interface I18DataListener {
    void fetchedCountryCode(I18nRegionListResponse countries);
}
