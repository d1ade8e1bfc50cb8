package com.google.a.a.a;

/**
 * Stand-in for Google Analytics v2's internal ParameterLoader interface (here under the short
 * name that the app's copy of its resource loader, A, implements).
 */
interface z {
    String a(String name);

    boolean c(String name);

    int a(String name, int defaultValue);

    Double b(String name);
}
