// Stand-in for the controller Bluetooth service inside com.android.bluetooth (com.velnenor.ds4.HidSonyDS4Service):
// no Bluetooth; it knows the controllers by the addresses the host adds, keeps the light bar, motor and
// orientation resets set on them (filters and report interval have no effect), and hands the reports the
// host sends to the registered callbacks.
package com.velnenor.ds4;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HidSonyDS4Service extends Service {
    public final List<String> controllers = new CopyOnWriteArrayList<>();
    public final List<IHidSonyDS4Callback> callbacks = new CopyOnWriteArrayList<>();
    public final int[] lightBar = new int[3], motor = new int[2];
    public int orientationResets;

    private boolean known(BluetoothDevice d) {
        return d != null && controllers.contains(d.getAddress());
    }

    public final IHidSonyDS4Service.Stub binder = new IHidSonyDS4Service.Stub() {
        public boolean registerCallback(IHidSonyDS4Callback c) { return callbacks.add(c); }
        public boolean unregisterCallback(IHidSonyDS4Callback c) { return callbacks.remove(c); }
        public List<MotionReport> getMotionReports(BluetoothDevice d) { return new ArrayList<>(); }
        public List<TouchReport> getTouchReports(BluetoothDevice d) { return new ArrayList<>(); }
        public boolean isDS4ByInputDeviceID(int id) { return false; }
        public int getDS4No(BluetoothDevice d) { return known(d) ? controllers.indexOf(d.getAddress()) : -1; }
        public boolean setLightBar(BluetoothDevice d, int r, int g, int b) {
            if (!known(d)) return false;
            lightBar[0] = r; lightBar[1] = g; lightBar[2] = b;
            return true;
        }
        public boolean setLightBarBlink(BluetoothDevice d, int on, int off) { return known(d); }
        public boolean setMotor(BluetoothDevice d, int left, int right) {
            if (!known(d)) return false;
            motor[0] = left; motor[1] = right;
            return true;
        }
        public boolean resetOrientation(BluetoothDevice d) {
            if (known(d)) orientationResets++;
            return known(d);
        }
        public boolean setTiltCollectionFilter(BluetoothDevice d, boolean on) { return known(d); }
        public boolean setDeadbandFilter(BluetoothDevice d, boolean on) { return known(d); }
        public boolean setMotionReportInterval(BluetoothDevice d, int interval) { return known(d); }
    };

    /** Sends a motion report from the controller to every registered callback. */
    public void send(BluetoothDevice d, MotionReport r) throws RemoteException {
        for (IHidSonyDS4Callback c : callbacks) c.onMotionReport(d, r);
    }

    /** Sends a touchpad report from the controller to every registered callback. */
    public void send(BluetoothDevice d, TouchReport r) throws RemoteException {
        for (IHidSonyDS4Callback c : callbacks) c.onTouchReport(d, r);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
