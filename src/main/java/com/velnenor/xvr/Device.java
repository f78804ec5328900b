/*
 * Reads one system property through reflection on the hidden SystemProperties class and maps its
 * value to one of three fixed device names.
 */
package com.velnenor.xvr;

import java.lang.reflect.Method;
import java.util.Objects;

public class Device {
    static final String TAG = "Device";

    static final String PRODUCT_NAME = "vendor.somc.syscore.product.name";

    public static String getName() {
        String name = null;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getDeclaredMethod("get", String.class);
            name = (String)get.invoke(null, PRODUCT_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A reflection failure leaves name null, which matches no case and becomes unknown, so the
        // result is never null.
        if (Objects.equals(name, "pdx203")) {
            name = "xperia1-ii";
        } else if (Objects.equals(name, "pdx215")) {
            name = "xperia1-iii";
        } else if (Objects.equals(name, "pdx223")) {
            name = "xperia1-iv";
        } else {
            name = "unknown";
        }

        return name;
    }
}
