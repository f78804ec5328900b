package com.galratix.app.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galratix.app.NativeActivity;
import com.galratix.app.NativeApplication;
import com.galratix.stub.drm.HostActivities;
import com.galratix.stub.drm.LicenceServerStub;
import com.galratix.stub.server.StubApiServer;
import com.unity3d.player.UnityPlayer;
import com.velnenor.xvr.host.XrHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * The host driver: plays Unity's part. It starts NativeApplication and NativeActivity under Robolectric,
 * with the stand-in web API server, then reads calls, one a line, from a file (or stdin for "-"):
 * <pre>
 *   method arg …          a NativeActivity method (private ones too, as JNI reaches them)
 *   Class.method arg …    a public static method of com.velnenor.xvr.Class (or a fully qualified class),
 *                         called on a thread of its own with a looper, as Unity's thread is
 *   sleep MS              lets the main looper run for MS milliseconds
 * </pre>
 * "${base}" in an argument stands for the stand-in server's base URL, "${activity}" for the activity
 * (Unity's currentActivity), "null" for null. After each call it
 * prints the return value and lets the main looper run until the answers (UnitySendMessage lines) stop.
 */
public class HostDriver {

    public static void main(String[] args) {
        System.setProperty("hostdriver.calls", args.length > 0 && !args[0].isEmpty() ? args[0] : "-");
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = NativeApplication.class)
    public static class Run {
        private static final Object VOID = new Object();
        private static NativeActivity activity;
        private String base;

        @Test
        public void run() throws Exception {
            StubApiServer server = StubApiServer.start();
            base = server.baseUrl();
            LicenceServerStub.register(server);
            // The device's storage: Robolectric's StatFs has no space until it is given some (16 GB here).
            ShadowStatFs.registerStats("/", 4_000_000, 4_000_000, 4_000_000);
            // The headset's and the controller's services, in place of the device's packages.
            XrHost.install();
            // an intent that no installed app resolves fails, as on a device
            XrHost.resolveActivities();
            System.setProperty("galratix.api.base", base);
            try {
                activity = Robolectric.buildActivity(NativeActivity.class).setup().get();
                settle();
                String calls = System.getProperty("hostdriver.calls");
                try (BufferedReader in = new BufferedReader(calls.equals("-")
                        ? new InputStreamReader(System.in) : new FileReader(calls))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        line = line.trim();
                        if (line.isEmpty() || line.startsWith("#")) {
                            continue;
                        }
                        System.out.println("> " + line);
                        call(activity, line);
                    }
                }
            } finally {
                server.stop();
            }
        }

        private void call(NativeActivity activity, String line) throws Exception {
            String[] words = line.replace("${base}", base).split("\\s+");
            String name = words[0];
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            if (name.equals("sleep")) {
                idle(Long.parseLong(args[0]));
                return;
            }
            int dot = name.lastIndexOf('.');
            if (dot < 0) {
                print(invoke(NativeActivity.class, activity, name, args));
                settle();
                return;
            }
            String className = name.substring(0, dot);
            Class<?> cls = Class.forName(className.contains(".") ? className : "com.velnenor.xvr." + className);
            try {
                print(XrHost.onUnityThread(() -> invoke(cls, null, name.substring(dot + 1), args)));
            } catch (ExecutionException e) {
                System.out.println("=> error: " + e.getCause());
            }
            settle();
        }

        /** Calls the method of that name and argument count whose parameter types take the arguments. */
        private static Object invoke(Class<?> cls, Object target, String name, String[] args) throws Exception {
            List<Method> candidates = new ArrayList<>();
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        candidates.add(m);
                    }
                }
            }
            candidates.sort(Comparator.comparingLong(m ->
                    Arrays.stream(m.getParameterTypes()).filter(t -> t == String.class).count()));
            for (Method m : candidates) {
                Object[] values = new Object[args.length];
                try {
                    for (int i = 0; i < args.length; i++) {
                        values[i] = convert(args[i], m.getParameterTypes()[i]);
                    }
                } catch (IllegalArgumentException e) {
                    continue;
                }
                m.setAccessible(true);
                try {
                    Object value = m.invoke(target, values);
                    return m.getReturnType() == void.class ? VOID : value;
                } catch (java.lang.reflect.InvocationTargetException e) {
                    return "error: " + e.getCause();
                }
            }
            throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.length + " arguments");
        }

        private static Object convert(String arg, Class<?> type) {
            if (arg.equals("null") && !type.isPrimitive()) {
                return null;
            }
            if (arg.equals("${activity}") && type.isInstance(activity)) {
                return activity;
            }
            if (type == String.class) {
                return arg;
            }
            if (type == int.class || type == Integer.class) {
                return Integer.parseInt(arg);
            }
            if (type == long.class || type == Long.class) {
                return Long.parseLong(arg);
            }
            if (type == float.class || type == Float.class) {
                return Float.parseFloat(arg);
            }
            if (type == double.class || type == Double.class) {
                return Double.parseDouble(arg);
            }
            if (type == boolean.class || type == Boolean.class) {
                if (!arg.equals("true") && !arg.equals("false")) {
                    throw new IllegalArgumentException(arg);
                }
                return Boolean.parseBoolean(arg);
            }
            throw new IllegalArgumentException(type.getName());
        }

        private static void print(Object value) {
            String text;
            if (value == VOID) {
                return;
            } else if (value instanceof float[]) {
                text = Arrays.toString((float[]) value);
            } else if (value instanceof int[]) {
                text = Arrays.toString((int[]) value);
            } else if (value instanceof Object[]) {
                text = Arrays.toString((Object[]) value);
            } else {
                text = String.valueOf(value);
            }
            System.out.println("=> " + text);
        }

        /** Runs the main looper until no message has reached Unity for a second (20 s at most). */
        private static void settle() {
            int count = UnityPlayer.messages.size();
            for (int quiet = 0, total = 0; quiet < 1000 && total < 20_000; quiet += 50, total += 50) {
                idle(50);
                if (activity != null && runNextStartedForResult()) {
                    quiet = 0;
                }
                if (UnityPlayer.messages.size() != count) {
                    count = UnityPlayer.messages.size();
                    quiet = 0;
                }
            }
        }

        /** Plays the host's part for an activity that the app started for a result (the rights acquisition). */
        private static boolean runNextStartedForResult() {
            try {
                return HostActivities.runNextStartedForResult(activity);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Lets the main looper run for about that long, moving its clock along with the real one
         * (Robolectric's clock stands still otherwise, and the activity's 5-second retry would never come).
         */
        private static void idle(long millis) {
            for (long done = 0; done < millis; done += 10) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        }
    }
}
