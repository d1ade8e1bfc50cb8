package com.evrotia.app.adcache;

/**
 * Load state of an ad's image: NONE before loading, LOADING while it downloads, LOADED once
 * cached, FAILED when the download failed, READY for a text ad whose tracking link was called.
 */
public enum AdState {
    NONE, LOADING, LOADED, FAILED, READY
}
