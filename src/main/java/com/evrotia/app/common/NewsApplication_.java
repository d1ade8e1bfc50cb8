/*
 * Concrete Application class whose onCreate runs an empty initialize hook before the base setup.
 */
package com.evrotia.app.common;

public final class NewsApplication_
    extends NewsApplicationBase
{


    @Override
    public void onCreate() {
        initialize();
        super.onCreate();
    }

    private void initialize() {
    }

}
