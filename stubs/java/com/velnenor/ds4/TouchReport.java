// Stand-in for the controller Bluetooth service's touchpad report (com.velnenor.ds4): the fields DS4 reads;
// a plain class, as reports only travel in-process here (the real Parcel layout is unknown).
package com.velnenor.ds4;

public class TouchReport {
    public static class Touch {
        public int id, x, y;
    }

    public int dataCount;
    public final Touch touch0 = new Touch(), touch1 = new Touch();
    public long timestamp;
}
