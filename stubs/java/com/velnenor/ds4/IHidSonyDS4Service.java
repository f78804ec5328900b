// Stand-in for the controller Bluetooth service's AIDL interface (com.velnenor.ds4): the methods DS4Service
// calls, with a hand-written Stub for an in-process binder only (no transactions: the real order is unknown).
package com.velnenor.ds4;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder calls of the controller service; Stub registers itself under its descriptor for local
 * lookup.
 */
public interface IHidSonyDS4Service extends IInterface {
    boolean registerCallback(IHidSonyDS4Callback callback) throws RemoteException;
    boolean unregisterCallback(IHidSonyDS4Callback callback) throws RemoteException;
    List<MotionReport> getMotionReports(BluetoothDevice device) throws RemoteException;
    List<TouchReport> getTouchReports(BluetoothDevice device) throws RemoteException;
    boolean isDS4ByInputDeviceID(int id) throws RemoteException;
    int getDS4No(BluetoothDevice device) throws RemoteException;
    boolean setLightBar(BluetoothDevice device, int r, int g, int b) throws RemoteException;
    boolean setLightBarBlink(BluetoothDevice device, int onTime, int offTime) throws RemoteException;
    boolean setMotor(BluetoothDevice device, int left, int right) throws RemoteException;
    boolean resetOrientation(BluetoothDevice device) throws RemoteException;
    boolean setTiltCollectionFilter(BluetoothDevice device, boolean enable) throws RemoteException;
    boolean setDeadbandFilter(BluetoothDevice device, boolean enable) throws RemoteException;
    boolean setMotionReportInterval(BluetoothDevice device, int interval) throws RemoteException;

    abstract class Stub extends Binder implements IHidSonyDS4Service {
        private static final String DESCRIPTOR = "com.velnenor.ds4.IHidSonyDS4Service";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHidSonyDS4Service asInterface(IBinder obj) {
            if (obj == null) return null;
            // A binder with no local interface gives null here, unlike generated AIDL code, which
            // wraps it in a proxy.
            return (IHidSonyDS4Service) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
