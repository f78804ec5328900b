/*
 * Connects to a remote controller service in the Bluetooth package and relays its data to the
 * caller's Handler. bindService starts an explicit-component binding. When the connection arrives,
 * the binder is wrapped in the AIDL interface, mCallback is registered, and ON_SERVICE_CONNECTED
 * is posted. Touch and motion reports then reach the same Handler as messages carrying the report
 * object. Every other method forwards one call to the remote interface and falls back to null,
 * false or -1 while unconnected or when the call throws RemoteException, so callers wait for
 * ON_SERVICE_CONNECTED before relying on results and end with unbindService.
 */
package com.velnenor.xvr;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.velnenor.ds4.IHidSonyDS4Callback;
import com.velnenor.ds4.IHidSonyDS4Service;
import com.velnenor.ds4.MotionReport;
import com.velnenor.ds4.TouchReport;

import java.util.List;

class DS4Service {
    final static String TAG = "DS4Service";
    final static boolean DBG = false;

    final static boolean LOG_LATENCY = false;

    /**
     * Values of Message.what sent to the Handler, letting the receiver tell a connection from a
     * motion or touch report.
     */
    final static int    ON_SERVICE_CONNECTED = 0;
    final static int    ON_MOTION_REPORT = 1;
    final static int    ON_TOUCH_REPORT = 2;

    /**
     * Package and class of the explicit component that bindService targets; both must match the
     * installed service or no connection ever arrives.
     */
    final static String BIND_PACKAGE = "com.android.bluetooth";
    final static String BIND_CLASS   = "com.velnenor.ds4.HidSonyDS4Service";

    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or unbindService;
     * every wrapper checks it before calling out.
     */
    private IHidSonyDS4Service mDs4If = null;
    /**
     * Set by bindService and cleared only by unbindService, so it stays true across
     * onServiceDisconnected.
     */
    private boolean mBound = false;

    private final ServiceConnection mDs4ServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mDs4If = IHidSonyDS4Service.Stub.asInterface(service);
            // A failed registration is only printed; the connected message is still sent.
            try { mDs4If.registerCallback(mCallback); }
            catch ( RemoteException ex ) { ex.printStackTrace(); }
            if( mHandler != null ){
                Message msg = mHandler.obtainMessage( ON_SERVICE_CONNECTED, 0, 0 );
                mHandler.sendMessage(msg);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // mBound is left set, so unbindService still releases the binding; until a reconnect,
            // every wrapper returns its fallback value.
            mDs4If = null;
        }
    };

    /**
     * These run on binder threads; posting through mHandler moves each report onto the Handler's
     * looper thread. The device argument is dropped, so the receiver sees only the report in
     * msg.obj, with arg1 and arg2 zero.
     */
    private IHidSonyDS4Callback mCallback = new IHidSonyDS4Callback.Stub() {
        @Override
        public void onTouchReport ( BluetoothDevice device, TouchReport report) throws RemoteException {
            if( mHandler != null ){
                Message msg = mHandler.obtainMessage( ON_TOUCH_REPORT, 0, 0, report);
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onMotionReport ( BluetoothDevice device, MotionReport report) throws RemoteException {
            if( mHandler != null ){
                Message msg = mHandler.obtainMessage( ON_MOTION_REPORT, 0, 0, report);
                mHandler.sendMessage(msg);
            }
        }
    };

    DS4Service(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    void bindService(){
        // Once a binder is held, repeat calls do nothing. BIND_AUTO_CREATE asks the system to
        // create the service if it is not running.
        if( mDs4If == null ) {
            Intent intent = new Intent();
            intent.setClassName(BIND_PACKAGE, BIND_CLASS);
            mContext.bindService(intent, mDs4ServiceConn, Context.BIND_AUTO_CREATE);
            mBound = true;
        }
    }

    void unbindService()
    {
        // The callback is unregistered before unbinding so the service stops calling into this
        // object. A binding is released even when no binder is held (not yet connected, or the
        // service went away).
        if( mDs4If != null ) {
            try { mDs4If.unregisterCallback(mCallback); }
            catch ( RemoteException ex ) { ex.printStackTrace(); }
        }
        if( mBound ) {
            mContext.unbindService(mDs4ServiceConn);
            mBound = false;
        }
        // Cleared even if onServiceDisconnected never ran, so later wrapper calls fall back at
        // once.
        mDs4If = null;
    }

    /**
     * Returns the remote list as received, or null when unconnected or the call failed, so callers
     * must handle null.
     */
    List<MotionReport> getMotionReports(BluetoothDevice device)
    {
        List<MotionReport> ret = null;
        if( mDs4If != null )
        {
            try { ret = mDs4If.getMotionReports(device); }
            catch ( RemoteException ex ) { ex.printStackTrace(); }
        }
        return ret;
    }

    List<TouchReport> getTouchReports(BluetoothDevice device)
    {
        List<TouchReport> ret = null;
        if( mDs4If != null )
        {
            try { ret = mDs4If.getTouchReports(device); }
            catch ( RemoteException ex ) { ex.printStackTrace(); }
        }
        return ret;
    }

    /**
     * false both when the id is not recognised and when no service is connected; the two cases
     * cannot be told apart here.
     */
    boolean isDS4ByInputDeviceID (int id)
    {
        boolean ret = false;
        if( mDs4If != null )
        {
            try { ret = mDs4If.isDS4ByInputDeviceID(id); }
            catch ( RemoteException ex ) { ex.printStackTrace(); }
        }
        return ret;
    }

    int getDS4No(BluetoothDevice device){
        int ret = -1;
        if( mDs4If != null )
        {
            try { ret = mDs4If.getDS4No(device); }
            catch ( RemoteException ex ) { ex.printStackTrace(); }
        }
        return ret;
    }

    /**
     * Returns the service's own result, or false when unconnected or on RemoteException; the
     * setters below follow the same pattern.
     */
    boolean setLightBar( BluetoothDevice device, int r, int g, int b)
    {
        boolean ret = false;
        if( mDs4If != null )
        {
            try { ret = mDs4If.setLightBar(device, r, g, b ); }
            catch ( RemoteException ex ) { ex.printStackTrace(); }
        }
        return ret;
    }

    boolean setLightBarBlink( BluetoothDevice device, int onTime, int offTime)
    {
        boolean ret = false;
        if( mDs4If != null )
        {
            try { ret = mDs4If.setLightBarBlink(device, onTime, offTime ); }
            catch ( RemoteException ex ) { ex.printStackTrace(); }
        }
        return ret;
    }

    boolean setMotor( BluetoothDevice device, int left, int right)
    {
        boolean ret = false;

        if( mDs4If != null )
        {
            try { ret = mDs4If.setMotor(device, left, right ); }
            catch ( RemoteException ex ) { ex.printStackTrace(); }
        }
        return ret;
    }

    boolean resetOrientation( BluetoothDevice device )
    {
        boolean ret = false;

        if( mDs4If != null )
        {
            try { ret = mDs4If.resetOrientation(device); }
            catch ( RemoteException ex ) { ex.printStackTrace(); }
        }
        return ret;
    }

    boolean setTiltCollectionFilter( BluetoothDevice device, boolean enable )
    {
        boolean ret = false;

        if( mDs4If != null )
        {
            try { ret = mDs4If.setTiltCollectionFilter(device, enable); }
            catch ( RemoteException ex ) { ex.printStackTrace(); }
        }
        return ret;
    }

    boolean setDeadbandFilter( BluetoothDevice device, boolean enable )
    {
        boolean ret = false;

        if( mDs4If != null )
        {
            try { ret = mDs4If.setDeadbandFilter(device, enable); }
            catch ( RemoteException ex ) { ex.printStackTrace(); }
        }
        return ret;
    }

    boolean setMotionInterval( BluetoothDevice device, int interval )
    {
        boolean ret = false;

        if( mDs4If != null )
        {
            try { ret = mDs4If.setMotionReportInterval(device, interval); }
            catch ( RemoteException ex ) { ex.printStackTrace(); }
        }
        return ret;
    }

}
