/*
 * Picks a DcfInputSource from the URI scheme at construction and loads its DCF header, reporting
 * the outcome to the subclass through onLoadResult, with null meaning success. Only file, http and
 * https are accepted; the HTTP source gets a streaming user agent built from the stored client id.
 */
package jp.co.ixnerex.drm.android.proxy;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.net.URI;

import jp.co.ixnerex.drm.android.pub.exceptions.LoadDcfHeaderFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.SchemeNotSupportedException;
import jp.co.ixnerex.drm.android.pub.utility.ClientIdStore;
import jp.co.ixnerex.drm.android.pub.utility.HttpUserAgent;

public abstract class InputBranch {

    public final DcfInputSource inputSource;

    private final Context appContext;
    private final URI uri;

    abstract protected void onLoadResult(LoadDcfHeaderFailureException result);

    protected DcfInputSource newNonDcfInputSource() {
        return new StaticInputSource(inputSource.isStreaming());
    }

    public InputBranch(Context context, URI sourceUri) throws SchemeNotSupportedException {
        this.appContext = context.getApplicationContext();
        this.uri = sourceUri;

        final String scheme = uri.getScheme();
        DcfInputSource inputSource = null;
        if ("file".equals(scheme)) {
            // new File(uri) throws IllegalArgumentException unless the URI is an absolute file URI
            // with no authority, query or fragment.
            inputSource = new FileInputSource(new File(uri));
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            String clientId = ClientIdStore.fromDefaultApp(this.appContext).getId();
            String userAgent = new HttpUserAgent(this.appContext, clientId).makeString_Streaming();
            inputSource = new HttpDcfInputSource(this.appContext, uri, userAgent);
        } else {
            throw new SchemeNotSupportedException(uri);
        }
        this.inputSource = inputSource;
    }

    final LoadDcfHeaderFailureException loadHeader() {
        try {
            inputSource.loadDcfHeader();
        } catch (Exception e) {
            return new LoadDcfHeaderFailureException(uri, e);
        }
        return null;
    }

    public void loadAsync() {
        // Off the main thread, including on threads with no looper, the load runs on the caller
        // and onLoadResult is called before this returns.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            this.onLoadResult(this.loadHeader());
            return;
        }
        // On the main thread the work goes to LoadDcfHeaderTask, which receives this branch as its
        // execute argument.
        new LoadDcfHeaderTask(this).execute(this);
    }

}
