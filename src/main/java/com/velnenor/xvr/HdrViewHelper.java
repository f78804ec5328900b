/*
 * Manages one HdrView laid over Unity's player view, keeping its parameters in static fields.
 * createHdrView records the EGL context, texture and flags, finds the Unity player view in the
 * window tree, and posts the build to the UI thread; removeHdrView posts the teardown.
 * LPM.changeTable switches to HDR on create and back to SDR on remove, on the calling thread and
 * only when hdr was requested. The synchronized methods share the class lock, so texture and
 * update calls cannot interleave with doRemoveHdrView.
 */
package com.velnenor.xvr;

import android.app.Activity;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

public class HdrViewHelper {
    static final String TAG = "HdrViewHelper";

    /**
     * Found again at each create; doCreateHdrView and doRemoveHdrView cast it to ViewGroup, so the
     * found view must be one.
     */
    private static View unityView;
    private static HdrView hdrView;
    private static long sUnityNativeEGLContext;
    private static long sUnitySharedTexture;
    private static boolean isHdr;
    private static boolean isSecure;

    public static void createHdrView(long eglContext, long texture, boolean hdr, boolean protect) {
        Activity activity = UnityPlayer.currentActivity;

        isHdr = hdr;
        isSecure = protect;
        Log.d(TAG, "createHdrView(): id = " + texture + ", hdr = " + hdr);

        // Searched from the decor view each time; null when no view of exactly that class exists.
        unityView = searchContentView(activity.getWindow().getDecorView(), "com.unity3d.player.UnityPlayer");
        sUnityNativeEGLContext = eglContext;
        sUnitySharedTexture = texture;

        // Views may only be built and attached on the UI thread, so the work is posted and
        // createHdrView returns before the view exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doCreateHdrView();
            }
        });

        if (isHdr) {
            LPM.changeTable("HDR");
        }
    }

    public static synchronized void setHdrViewShareTexture(long texture){
        if (hdrView != null) {
            hdrView.setShareTexture(texture);
        }
    }

    public static synchronized void issueUpdate() {
        if (hdrView != null) {
            hdrView.issueUpdate();
        }
    }

    /**
     * The handles are cleared on the calling thread, so a create that follows keeps its own, and
     * the view is removed on the UI thread. The SDR switch runs on the calling thread, and only
     * when the last create was HDR.
     */
    public static void removeHdrView() {
        // remove UI on UI-thread
        final Activity activity = UnityPlayer.currentActivity;
        Log.d(TAG, "removeHdrView()");
        sUnityNativeEGLContext = 0;
        sUnitySharedTexture = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doRemoveHdrView();
            }
        });

        if (isHdr) {
            LPM.changeTable("SDR");
        }
    }

    /**
     * Logs the tree depth-first at info level, indenting two spaces per level.
     */
    private static void logContentView(View view, String indent) {
        Log.i(TAG, indent + view.getClass().getName());
        if (view instanceof ViewGroup) {
            ViewGroup p = (ViewGroup) view;
            for (int i=0; i<p.getChildCount(); i++) {
                logContentView(p.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Depth-first pre-order, so the first match in child order wins; the class name must match
     * exactly, so subclasses are not found, and null means no match or a null start view.
     */
    private static View searchContentView(View view, String name) {
        if (view != null) {
            if (name.equals(view.getClass().getName())) {
                return view;
            }

            if (view instanceof ViewGroup) {
                ViewGroup p = (ViewGroup) view;
                for (int i=0; i<p.getChildCount(); i++) {
                    View child = searchContentView(p.getChildAt(i), name);
                    if (child != null) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    private static synchronized void doRemoveHdrView()
    {
        // Needs both views; afterwards the native side is destroyed and hdrView cleared, so later
        // update calls see null and do nothing.
        if (unityView != null && hdrView != null) {
            ((ViewGroup)unityView).removeView(hdrView);
            hdrView.kill();
            hdrView = null;
        }
    }

    private static void doCreateHdrView()
    {
        Activity activity = UnityPlayer.currentActivity;

        // An existing view is torn down first, so at most one HdrView is attached at a time.
        if(hdrView != null) {
            // remove old view
            doRemoveHdrView();
        }

        // create new SurfaceView
        hdrView = new HdrView(activity, sUnityNativeEGLContext, sUnitySharedTexture, isHdr, isSecure);

        // set screen size to 4k
        SurfaceHolder holder = hdrView.getHolder();

        final int minWidth = 3840;
        final int minHeight = 3840;

        Display display = activity.getWindowManager().getDefaultDisplay();
        Display.Mode[] modes = display.getSupportedModes();
        // With a single supported mode the surface keeps its default size. Every qualifying mode
        // calls setFixedSize, so the last one in the array wins, unlike Display4k.getSize, which
        // takes the first.
        if(modes.length > 1){
            // resize SurfaceView to 4k resolution.

            for(Display.Mode m: modes) {
                int pw = m.getPhysicalWidth();
                int ph = m.getPhysicalHeight();

                if (pw < minWidth && ph < minHeight) {
                    continue;
                }

                // Same swap as Display4k: a 1644 x 3840 mode gives setFixedSize(1644, 3840) at
                // rotation 0 and setFixedSize(3840, 1644) at rotation 90.
                int rot = display.getRotation();
                if (rot != Surface.ROTATION_90 && rot != Surface.ROTATION_270) {
                    // swap phisical size.
                    int swap = pw;
                    pw = ph;
                    ph = swap;
                }

                Log.d(TAG, "doCreateHdrView(): set screen size (w,h) = (" + ph + ", " + pw + ")");
                holder.setFixedSize(ph, pw);
            }
        }

        // add SurfaceView to UnityView
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) unityView).addView(hdrView, vlp);

        // Move SurfaceView on top layer of UnityView
        hdrView.setZOrderOnTop(true);

        logContentView(activity.getWindow().getDecorView(), "");
    }
}
