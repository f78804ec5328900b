// Stand-in for the controller Bluetooth service's callback AIDL (com.velnenor.ds4): report delivery,
// with a hand-written Stub, handed to the service in-process (no transactions: the real order is unknown).
package com.velnenor.ds4;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHidSonyDS4Callback extends IInterface {
    void onTouchReport(BluetoothDevice device, TouchReport report) throws RemoteException;
    void onMotionReport(BluetoothDevice device, MotionReport report) throws RemoteException;

    abstract class Stub extends Binder implements IHidSonyDS4Callback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
