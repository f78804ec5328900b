/*
 * A SurfaceView handed, together with an EGL context and texture handle, to a NativeEglExample
 * that it forwards texture and update calls to; after kill, those calls do nothing.
 */
package com.velnenor.xvr;

import android.app.Activity;
import android.view.SurfaceView;

import draneria.nativeeglexample.NativeEglExample;

public class HdrView extends SurfaceView {
    private NativeEglExample nativeEglExample = new NativeEglExample();

    public HdrView(Activity activity, long eglContext, long texture, boolean hdr, boolean protect) {
        super(activity);

        // The helper receives the negation of hdr.
        nativeEglExample.create(activity, this, eglContext, texture, !hdr);

        // setSecure keeps the surface out of screenshots and off non-secure displays, and takes
        // effect only if set before the window is attached, as here in the constructor.
        if (protect) {
            setSecure(true);
        }
    }

    public void setShareTexture(long texture) {
        if (nativeEglExample != null) {
            nativeEglExample.setShareTexture(texture);
        }
    }

    public void issueUpdate() {
        if (nativeEglExample != null) {
            nativeEglExample.issueUpdate();
        }
    }

    public void kill() {
        nativeEglExample.destroy();
        nativeEglExample = null;
    }
}
