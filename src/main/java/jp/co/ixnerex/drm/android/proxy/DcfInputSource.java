package jp.co.ixnerex.drm.android.proxy;

import java.io.FileNotFoundException;

import jp.co.ixnerex.drm.android.MediaSourceInfo;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;

import org.apache.http.HttpEntity;

/**
 * Where DCF data comes from: a local file or HTTP, as chosen in InputBranch.
 */
public interface DcfInputSource {

    boolean isStreaming();
    boolean isNetworkError();

    /**
     * Must succeed before getDcfHeader or createHttpEntity is used. For a file, the header stays
     * null until then.
     */
    void loadDcfHeader() throws FileNotFoundException;
    DcfRawHeader getDcfHeader();

    /**
     * key is passed through to decryption. end is inclusive, and may be null for the rest.
     */
    HttpEntity createHttpEntity(byte[] key, long start, Long end);

    MediaSourceInfo getMediaSourceInfoOrNull();

}
