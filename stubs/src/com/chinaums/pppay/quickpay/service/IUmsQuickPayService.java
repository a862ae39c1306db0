// Stand-in for the chinaums QuickPay (全民付) AIDL interface IUmsQuickPayService, as aidl generates it.
package com.chinaums.pppay.quickpay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUmsQuickPayService extends IInterface {

	public static abstract class Stub extends Binder implements IUmsQuickPayService {
		private static final String DESCRIPTOR = "com.chinaums.pppay.quickpay.service.IUmsQuickPayService";
		static final int TRANSACTION_payOrder = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IUmsQuickPayService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IUmsQuickPayService) {
				return (IUmsQuickPayService) iin;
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
			if (code == TRANSACTION_payOrder) {
				data.enforceInterface(DESCRIPTOR);
				Bundle args = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
				payOrder(args, IUmsQuickPayResultListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IUmsQuickPayService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void payOrder(Bundle args, IUmsQuickPayResultListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (args != null) {
						data.writeInt(1);
						args.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					mRemote.transact(TRANSACTION_payOrder, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	void payOrder(Bundle args, IUmsQuickPayResultListener listener) throws RemoteException;
}
