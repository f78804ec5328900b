/*
 * Wraps a native renderer handle from the JNI library and ties it to a SurfaceView's surface
 * callbacks. Surface creation resumes the renderer, each surface change passes the current Surface
 * with the share context, share texture and SDR flag, and destruction pauses it. setShareTexture
 * and issueUpdate forward to the same handle, so they rely on create having run first.
 */
package draneria.nativeeglexample;

import android.app.Activity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

public class NativeEglExample {

    public native static long nativeOnStart();
    public native static void nativeOnResume(long renderer);
    public native static void nativeSetShareTexture(long renderer,long shareTexture);
    public native static void nativeIssueUpdate(long renderer);
    public native static void nativeSetSurface(long renderer,Surface surface,long shareContext,long shareTexture,boolean isSdr);
    public native static void nativeOnPause(long renderer);
    public native static void nativeOnStop(long renderer);

    static {
        System.loadLibrary("nativeegl");
    }

    /**
     * Native handle: zero before create and after destroy, and passed unchanged to every native
     * call.
     */
    private long renderer = 0;
    private static String TAG = "NativeEglExample";

    public void setShareTexture(long shareTexture)
    {
        nativeSetShareTexture(renderer,shareTexture);
    }
    public void issueUpdate()
    {
        nativeIssueUpdate(renderer);
    }

    public void create(Activity activity, SurfaceView surfaceView, final long shareContext, final long shareTexture,boolean isSdr) {
        renderer = nativeOnStart();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                // start the renderer once the surface is ready
                nativeOnResume(renderer);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
                // hand the surface to the renderer
                nativeSetSurface(renderer, holder.getSurface(), shareContext, shareTexture, isSdr);
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // stop the rendering when surface is destroyed
                nativeOnPause(renderer);
            }
        });
    }

    public void destroy() {
        nativeOnStop(renderer);
        // The surface callbacks read this field when they fire, so any callback after destroy
        // passes zero to the native side.
        renderer = 0;
    }
}
