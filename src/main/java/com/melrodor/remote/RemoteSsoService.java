/*
 * Defines a Binder interface with two string queries, getToken and getSession, plus the Stub
 * plumbing that carries them between processes. asInterface returns the service object itself when
 * it lives in the same process and otherwise wraps the binder in Proxy2. Each proxy call writes
 * the descriptor, sends transaction code 1 or 2, then reads an exception marker and a string.
 * onTransact checks the descriptor and runs the matching abstract method, so the codes must match
 * on both sides.
 */
package com.melrodor.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteSsoService extends IInterface {
	public abstract static class Stub extends Binder implements RemoteSsoService {
		private static class Proxy2 implements RemoteSsoService {
			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getToken() throws RemoteException {
				String _result;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The descriptor written here is what enforceInterface checks in onTransact
					// before any method runs.
					_data.writeInterfaceToken(IMPL_ID);
					remote.transact(IMPL_ID_TOKEN, _data, _reply, 0);
					// readException rethrows a failure reported by the service, so _result is only
					// read on success.
					_reply.readException();
					_result = _reply.readString();
				} finally {
					// Both pooled parcels are returned in finally, even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getSession() throws RemoteException {
				String _result;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(IMPL_ID);
					remote.transact(IMPL_ID_SESSION, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		private static final String IMPL_ID = "com.sina.sso.RemoteSSO";
		private final static int IMPL_ID_TOKEN = 1;
		private final static int IMPL_ID_SESSION = 2;

		public static RemoteSsoService asInterface(IBinder remote) {
			if (remote == null) {
				return null;
			} else {
				IInterface binder = remote.queryLocalInterface(IMPL_ID);
				return binder != null && binder instanceof RemoteSsoService ? (RemoteSsoService) binder : new Proxy2(remote);
			}
		}

		@Override
		public boolean onTransact(int id, Parcel data, Parcel reply, int flag) throws RemoteException {
			boolean result;
			switch (id) {
			case IMPL_ID_TOKEN: {
				data.enforceInterface(IMPL_ID);
				String accessToken = getToken();
				reply.writeNoException();
				reply.writeString(accessToken);
				result = true;
			}
				break;

			case IMPL_ID_SESSION: {
				data.enforceInterface(IMPL_ID);
				String sessionId = getSession();
				reply.writeNoException();
				reply.writeString(sessionId);
				result = true;
			}
				break;

			case android.os.IBinder.INTERFACE_TRANSACTION:
				reply.writeString(IMPL_ID);
				result = true;
				break;

			default:
				result = super.onTransact(id, data, reply, flag);
			}
			return result;
		}

	}

	public abstract String getToken() throws RemoteException;

	public abstract String getSession() throws RemoteException;
}
