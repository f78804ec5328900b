package com.galratix.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galratix.stub.server.StubApiServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Base of the tests that drive NativeActivity against the stand-in web API server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NativeApplication.class)
public abstract class ActivityTestBase {
    protected StubApiServer server;
    protected NativeActivity activity;

    @Before
    public void startActivity() {
        server = StubApiServer.start();
        System.setProperty("galratix.api.base", server.baseUrl());
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(NativeActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until a message with this method arrives (removed from the queue); fails after ~20 s. */
    protected String[] await(String method) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] m : UnityPlayer.messages) {
                if (m[1].equals(method)) {
                    UnityPlayer.messages.remove(m);
                    return m;
                }
            }
            Thread.sleep(20);
        }
        fail("no " + method + " in " + UnityPlayer.messages.size() + " messages");
        return null;
    }

    /** Idles the main looper until done holds; fails after ~10 s. */
    protected void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Calls a NativeActivity method by name and argument count, private ones too (as Unity's JNI does). */
    protected Object call(String name, Object... args) throws Exception {
        for (Method m : NativeActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(activity, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
