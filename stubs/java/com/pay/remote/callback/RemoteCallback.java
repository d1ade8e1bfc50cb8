/*
 * Stand-in for the payment app's remote callback interface (com.pay.remote.callback.RemoteCallback,
 * an AIDL interface of the payment app), which no registry serves: the one method the reader's
 * pay code implements, and its Stub. No payment app is present, so nothing calls it back.
 */
package com.pay.remote.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteCallback extends IInterface {

    void startActivity(String packageName, String className, int callingPid, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements RemoteCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
