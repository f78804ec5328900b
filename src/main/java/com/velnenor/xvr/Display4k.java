/*
 * Reports the pixel size to render at, taken from the first supported display mode with a side of
 * at least 3840, or the display's real size when no mode qualifies.
 */
package com.velnenor.xvr;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

public class Display4k {
    static final String TAG = "Display4k";

    public static int[] getSize() {
        final int minWidth = 3840;
        final int minHeight = 3840;

        Activity activity = UnityPlayer.currentActivity;

        Display display = activity.getWindowManager().getDefaultDisplay();
        Display.Mode[] modes = display.getSupportedModes();

        for(Display.Mode m: modes) {
            int pw = m.getPhysicalWidth();
            int ph = m.getPhysicalHeight();

            // A mode qualifies when either side reaches the minimum, not only when both do.
            if (pw < minWidth && ph < minHeight) {
                continue;
            }

            int rot = display.getRotation();
            if (rot != Surface.ROTATION_90 && rot != Surface.ROTATION_270) {
                // swap phisical size.
                int swap = pw;
                pw = ph;
                ph = swap;
            }

            // For a 1644 x 3840 mode the result is {1644, 3840} at rotation 0 or 180 and {3840,
            // 1644} at 90 or 270.
            return new int[]{ph, pw};
        }

        Point point = new Point();
        display.getRealSize(point);
        return new int[]{point.x, point.y};
    }
}
