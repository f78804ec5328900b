// Stand-in for the headset system service's AIDL interface (com.velnenor.xvrservice): the methods LPM calls,
// with a hand-written Stub for an in-process binder only (no transactions: the real order is unknown).
package com.velnenor.xvrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder calls of the headset service; Stub attaches itself under its descriptor so local lookups
 * find it.
 */
public interface IXvrService extends IInterface {
    void enable() throws RemoteException;
    void disable() throws RemoteException;
    void set_brightnesslevel(int level) throws RemoteException;
    int get_brightnesslevel() throws RemoteException;
    int getTemperature() throws RemoteException;
    boolean isAllCpuHotPlugged() throws RemoteException;
    void set_ipd(float ipd) throws RemoteException;
    float get_ipd() throws RemoteException;
    void changeTable(String table) throws RemoteException;
    void set_gyrobias(float[] bias) throws RemoteException;
    float[] get_gyrobias() throws RemoteException;
    void set_creatormode(int mode) throws RemoteException;
    void reset_iqmode() throws RemoteException;
    void save_iqmode(int mode) throws RemoteException;
    int load_iqmode() throws RemoteException;
    void set_iqmode(int mode) throws RemoteException;
    void set_naturalmodetime(long time) throws RemoteException;
    void set_naturalmode(int mode) throws RemoteException;
    int get_naturalmode() throws RemoteException;
    String getXvrServiceVersion() throws RemoteException;

    abstract class Stub extends Binder implements IXvrService {
        private static final String DESCRIPTOR = "com.velnenor.xvrservice.IXvrService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IXvrService asInterface(IBinder obj) {
            if (obj == null) return null;
            // A remote binder yields null here, whereas generated AIDL code returns a proxy for
            // it.
            return (IXvrService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
