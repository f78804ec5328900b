/*
 * A DcfInputSource without remote content: loading does nothing, the header and entity are null, a
 * network error is never reported, and isStreaming returns the flag fixed at construction.
 */
package jp.co.ixnerex.drm.android.proxy;

import jp.co.ixnerex.drm.android.MediaSourceInfo;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;

import org.apache.http.HttpEntity;

final class StaticInputSource implements DcfInputSource {
	/**
	 * The only state; nothing changes it after construction.
	 */
	private final boolean streaming;
	
	StaticInputSource(boolean streamingFlag) {
		streaming = streamingFlag;
	}
	
	@Override
	public final void loadDcfHeader() {
	}
	
	@Override
	public final DcfRawHeader getDcfHeader() {
		return null;
	}
	
	@Override
	public final HttpEntity createHttpEntity(byte[] key, long start, Long end) {
		return null;
	}
	
	@Override
	public final MediaSourceInfo getMediaSourceInfoOrNull() {
		return null;
	}
	
	@Override
	public final boolean isStreaming() {
		return streaming;
	}
	
	@Override
	public final boolean isNetworkError() {
		return false;
	}
}
