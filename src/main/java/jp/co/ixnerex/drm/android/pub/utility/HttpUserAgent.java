/*
 * Builds HTTP User-Agent strings from an optional prefix, the app's package name and version name,
 * and a parameter list holding the app name and target. The convenience methods fix which of the
 * prefix and the target are passed.
 */
package jp.co.ixnerex.drm.android.pub.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class HttpUserAgent {

    private final Context context;
    private final String appName;

    public HttpUserAgent(final Context context, final String appName) {
        // Keeps the application context rather than the one passed in, so this object does not
        // hold on to the caller's context.
        this.context = context.getApplicationContext();
        this.appName = appName;
    }

    private String getVersionName(final String pkgName) {
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo pinfo = pm.getPackageInfo(pkgName, 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException gone) {
            // make then formats a missing version as the text "null".
            return null;
        }
    }

    /**
     * Example: prefix "Foo", app "Bar", target "streaming", package "com.ex", version "1.2" gives
     * "Foo AndroidToaster/com.ex/1.2 (app/Bar; target/streaming; )"; each pair ends with "; ".
     */
    public String make(final String prefixUA, final String target) {
        final StringBuilder out = new StringBuilder();
        if (!TextUtils.isEmpty(prefixUA)) {
            out.append(prefixUA);
            // Adds exactly one space, and none if the prefix already ends in one.
            if (!prefixUA.endsWith(" ")) {
                out.append(" ");
            }
        }
        final String packageName = this.context.getPackageName();
        final String params = new ProductBuilder()
            .appendPair("app", this.appName)
            .appendPair("target", target)
            .toString();
        final String versionName = getVersionName(packageName);
        out.append(String.format("AndroidToaster/%s/%s (%s)", packageName, versionName, params));
        return out.toString();
    }

    public String makeString(final String target) {
        return make(null, target);
    }

    public String makeStringForBrowser(final String prefixUA) {
        return make(prefixUA, null);
    }

    public String makeString_Streaming() {
        return make(null, "streaming");
    }

    private static final class ProductBuilder {
        private final StringBuilder out;

        private ProductBuilder() {
            this.out = new StringBuilder();
        }

        final ProductBuilder appendPair(final String name, final String value) {
            // Null or empty values leave out both the name and the value.
            if (!TextUtils.isEmpty(value)) {
                out.append(name).append("/").append(value).append("; ");
            }
            return this;
        }

        @Override
        public final String toString() {
            return this.out.toString();
        }
    }

}
