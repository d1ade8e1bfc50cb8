package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v2's ParameterLoader interface, which the app's copy of its
 * resource loader, ParameterLoaderImpl, implements.
 */
interface ParameterLoader {
    String getString(String name);

    boolean getBoolean(String name);

    int getInt(String name, int defaultValue);

    Double getDoubleFromString(String name);
}
