// Stand-in for the headset's system service (com.velnenor.xvrservice): keeps each value it hands back and takes
// the rest (display modes, table) without effect; no display, sensors or CPU behind it (temperature and CPU
// state are fixed).
package com.velnenor.xvrservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XvrService extends Service {
    private final IXvrService.Stub binder = new IXvrService.Stub() {
        int brightness, iqMode, naturalMode;
        float ipd = -1;
        float[] bias = new float[3];

        public void enable() {}
        public void disable() {}
        public void set_brightnesslevel(int level) { brightness = level; }
        public int get_brightnesslevel() { return brightness; }
        public int getTemperature() { return 30; }
        public boolean isAllCpuHotPlugged() { return true; }
        public void set_ipd(float v) { ipd = v; }
        public float get_ipd() { return ipd; }
        public void changeTable(String t) {}
        public void set_gyrobias(float[] b) { bias = b.clone(); }
        public float[] get_gyrobias() { return bias.clone(); }
        public void set_creatormode(int mode) {}
        public void reset_iqmode() { iqMode = 0; }
        public void save_iqmode(int mode) { iqMode = mode; }
        public int load_iqmode() { return iqMode; }
        public void set_iqmode(int mode) {}
        public void set_naturalmodetime(long time) {}
        public void set_naturalmode(int mode) { naturalMode = mode; }
        public int get_naturalmode() { return naturalMode; }
        public String getXvrServiceVersion() { return "stand-in 1.0"; }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
