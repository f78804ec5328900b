// Stand-in for the controller Bluetooth service's AIDL interface (com.velnenor.ds4): the methods DS4Service
// calls, with a hand-written Stub; the real transaction order is unknown, so this meets only the stand-in service.
package com.velnenor.ds4;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnenor.stub.AidlCalls;

import java.util.List;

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
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHidSonyDS4Service ? (IHidSonyDS4Service) local : AidlCalls.proxy(IHidSonyDS4Service.class, DESCRIPTOR, obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return AidlCalls.onTransact(this, IHidSonyDS4Service.class, DESCRIPTOR, code, data, reply) || super.onTransact(code, data, reply, flags);
        }
    }
}
