// Stand-in for the chinaums QuickPay (全民付) AIDL interface IUmsQuickPayResultListener, as aidl generates it.
package com.chinaums.pppay.quickpay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUmsQuickPayResultListener extends IInterface {

	public static abstract class Stub extends Binder implements IUmsQuickPayResultListener {
		private static final String DESCRIPTOR = "com.chinaums.pppay.quickpay.service.IUmsQuickPayResultListener";
		static final int TRANSACTION_umsServiceResult = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IUmsQuickPayResultListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IUmsQuickPayResultListener) {
				return (IUmsQuickPayResultListener) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code == TRANSACTION_umsServiceResult) {
				data.enforceInterface(DESCRIPTOR);
				umsServiceResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IUmsQuickPayResultListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void umsServiceResult(Bundle result) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (result != null) {
						data.writeInt(1);
						result.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_umsServiceResult, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	void umsServiceResult(Bundle result) throws RemoteException;
}
