// Stand-in for the controller Bluetooth service's callback AIDL (com.velnenor.ds4): report delivery,
// with a hand-written Stub; the real transaction order is unknown.
package com.velnenor.ds4;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnenor.stub.AidlCalls;

public interface IHidSonyDS4Callback extends IInterface {
    void onTouchReport(BluetoothDevice device, TouchReport report) throws RemoteException;
    void onMotionReport(BluetoothDevice device, MotionReport report) throws RemoteException;

    abstract class Stub extends Binder implements IHidSonyDS4Callback {
        private static final String DESCRIPTOR = "com.velnenor.ds4.IHidSonyDS4Callback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHidSonyDS4Callback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHidSonyDS4Callback ? (IHidSonyDS4Callback) local : AidlCalls.proxy(IHidSonyDS4Callback.class, DESCRIPTOR, obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return AidlCalls.onTransact(this, IHidSonyDS4Callback.class, DESCRIPTOR, code, data, reply) || super.onTransact(code, data, reply, flags);
        }
    }
}
