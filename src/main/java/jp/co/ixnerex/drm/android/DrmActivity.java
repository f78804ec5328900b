/*
 * Drives opening one DCF-packaged source for playback. openAsync starts an OpenInputBranch that
 * loads the header asynchronously, and that branch calls back into checkRights with the loaded
 * input source. checkRights looks up stored rights, asks the sink to acquire missing ones, refuses
 * to play while a forbidden HDMI connection exists, and consumes one play. It then starts a local
 * DcfHttpServer with the content key and hands its URL to the sink. The rightsAcquired and
 * countDecremented flags stop repeated acquisition and double counting, and survive recreation
 * through saveInstanceState and restoreInstanceState.
 */
package jp.co.ixnerex.drm.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import jp.co.ixnerex.drm.android.dcfpack.DcfMetaHeader;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;
import jp.co.ixnerex.drm.android.os.hdmi.HdmiPlugObserver;
import jp.co.ixnerex.drm.android.os.hdmi.HdmiRegistry;
import jp.co.ixnerex.drm.android.proxy.DcfHttpServer;
import jp.co.ixnerex.drm.android.proxy.DcfInputSource;
import jp.co.ixnerex.drm.android.proxy.InputBranch;
import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction;
import jp.co.ixnerex.drm.android.pub.WsdMetadata;
import jp.co.ixnerex.drm.android.pub.WsdVideoInteraction;
import jp.co.ixnerex.drm.android.pub.exceptions.AcquireRightsFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.HdmiOutputForbiddenException;
import jp.co.ixnerex.drm.android.pub.exceptions.SchemeNotSupportedException;
import jp.co.ixnerex.toolbox.util.TbLog;

public class DrmActivity implements WsdVideoInteraction.Facade {
	Uri sourceUri;
	DcfInputSource inputSource;
	/**
	 * Set while a header load is in flight; OpenInputBranch compares itself with it to drop
	 * results from loads replaced by close or a newer open.
	 */
	InputBranch pendingBranch;

	private final Context context;
	private final TbLog log = TbLog.from(this);
	
	// --- params ---
	final WsdVideoInteraction.Sink sink;
	WsdVideoInteraction.OpenParams openParams = WsdVideoInteraction.OpenParams.standard;

	// --- controls ---
	private static final String RIGHTS_ACQUIRED_KEY = DrmActivity.class.getName() + ".is_rights_already_acquired";
	private static final String RIGHTS_DECREMENTED_KEY = DrmActivity.class.getName() + ".is_rights_count_decremented";
	/**
	 * True once an acquisition was requested, so a second request reports failure instead of
	 * looping.
	 */
	private boolean rightsAcquired;
	/**
	 * True once a play was consumed, so reopening the same content does not decrement again.
	 */
	private boolean countDecremented;
	private HdmiPlugObserver plugObserver;
	private DcfHttpServer httpServer;

	public DrmActivity(Context context, WsdVideoInteraction.Sink sink) {
		this.context = context;
		this.sink = sink;
	}

	@Override
	public boolean onAcquireRightsResult(int resultCode, Intent data) {
		boolean rv = false;
		WsdAcquireRightsInteraction.ResultCode code = WsdAcquireRightsInteraction.ResultCode.from(resultCode);
		switch (code) {
		case ESCAPING:
			rv = false;
			break;
		default:
			rv = true;
			break;
		}
		return rv;
	}
	
	@Override
	public void saveInstanceState(Bundle out) {
		out.putBoolean(RIGHTS_DECREMENTED_KEY, countDecremented);
		out.putBoolean(RIGHTS_ACQUIRED_KEY, rightsAcquired);
	}

	@Override
	public void restoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.rightsAcquired = savedInstanceState.getBoolean(RIGHTS_ACQUIRED_KEY, false);
			this.countDecremented = savedInstanceState.getBoolean(RIGHTS_DECREMENTED_KEY, false);
		}
	}

	private void requestRights(boolean force) {
		// Failure is reported when the caller forces it or a request was already made; otherwise
		// the flag is set first, so any later call fails.
		if (force || this.rightsAcquired) {
			sink.onError(new AcquireRightsFailureException());
			return;
		}
		this.rightsAcquired = true;
		
		WsdVideoInteraction.Sink sink = this.sink;
		String contentUri = getContentUri();
		DcfRawHeader header = this.inputSource.getDcfHeader();
		// The rights issuer URL comes from the header meta, and the sink runs the acquire
		// interaction.
		String rightsIssuer = header.meta.get(DcfMetaHeader.Key.RightsIssuer);
		WsdAcquireRightsInteraction.StartParam param = new WsdAcquireRightsInteraction.StartParam(contentUri, rightsIssuer);
		sink.onAcquireRights(param);
		return;
	}
	
	private HdmiPlugObserver getPlugObserver() {
		// Created once and reused, so register and unregister act on the same observer.
		if (plugObserver == null) plugObserver = new PlugStateObserver();
		return plugObserver;
	}
	
	private HdmiRegistry createHdmiRegistry() {
		return new HdmiRegistry(context);
	}

	private final class PlugStateObserver extends HdmiPlugObserver {
		@Override
		public final void onPlugStateChanged(boolean isPluggedIn) {
			// A null server means nothing is playing, so plug changes are ignored outside
			// playback.
			if (httpServer != null) {
				handleHdmiPlug(isPluggedIn);
			}
		}
	}

	final void checkRights(boolean reacquireRights) {
		String contentUri = getContentUri();
		// Without a content URI there are no rights to check: the original source URI goes
		// straight to the sink, with HDMI observation still registered.
		if (contentUri == null) {
			getPlugObserver().register(createHdmiRegistry());
			sink.onRightsChecked(sourceUri);
			return;
		}

		EncryptedRightsStore.RightsInfo info = loadConstraints();
		if (info == null) {
			requestRights(false);
			return;
		}

		if (!info.isUsable()) {
			// For unusable rights, reacquireRights false makes the argument true and failure is
			// reported; reacquireRights true requests a new acquisition unless one was already
			// made.
			requestRights(reacquireRights == false);
			return;
		}

		// If HDMI is already plugged in while output is forbidden, the source is closed and
		// playback never starts.
		if (handleHdmiPlug(createHdmiRegistry().isPluggedIn()))
			return;

		// Consume one play count, only once per content.
		if (this.countDecremented == false && info.getPlayCount() != null) {
			info.setPlayCount(info.getPlayCount() - 1);
			try {
				// The count is written first and the flag is set only on success, so a failed
				// write leaves the flag clear and a later open retries; for example, 3 becomes 2
				// on disk.
				new EncryptedRightsStore(context).saveRights(getContentUri(), info);
				this.countDecremented = true;
			} catch (IOException e) {
				// IGNORE
			}
		}

		// The server gets the input source and content key; its URL, not the source URI, is what
		// the sink plays.
		this.httpServer = new DcfHttpServer(context, this.inputSource, info.getContentKey());
		this.httpServer.start();
		getPlugObserver().register(createHdmiRegistry());
		sink.onRightsChecked(Uri.parse(httpServer.getUrl()));
	}

	private String getContentUri() {
		if (this.inputSource == null) {
			return null;
		}
		DcfRawHeader header = this.inputSource.getDcfHeader();
		if (header == null) {
			return null;
		}
		return header.uri;
	}

	/** Returns true when closed because HDMI output is forbidden. */
	private boolean handleHdmiPlug(boolean isPluggedIn) {
		if (isPluggedIn && openParams.forbidHdmiOutput) {
			this.closeSilently();
			this.sink.onError(new HdmiOutputForbiddenException());
			return true;
		}
		return false;
	}

	private EncryptedRightsStore.RightsInfo loadConstraints() {
		try {
			return new EncryptedRightsStore(this.context).loadRights(getContentUri());
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void openAsync(Uri uri) {
		openAsync(uri, (WsdVideoInteraction.OpenParams) null);
	}
	
	@Override
	@Deprecated
	public void openAsync(Uri uri, boolean reacquireRights) {
		openAsync(uri, WsdVideoInteraction.OpenParams.standard.renew_reacquireRights(reacquireRights));
	}
	
	@Override
	public void openAsync(Uri uri, WsdVideoInteraction.OpenParams openParams) {
		// Any running server is shut down and any pending load dropped before the new open.
		closeSilently();

		if (openParams == null) {
			openParams = WsdVideoInteraction.OpenParams.standard;
		}

		this.openParams = openParams;
		boolean reacquireRights = openParams.reacquireRights;

		// A loaded source is reused without reloading its header, but only for the same URI; any
		// other URI throws IllegalArgumentException.
		if (this.inputSource != null) {
			if (uri.equals(this.sourceUri) == false) {
				throw new IllegalArgumentException("URI must be same.");
			}
			checkRights(reacquireRights);
			return;
		}

		try {
			// Parsing into java.net.URI can fail before any load starts; both failures go to the
			// sink rather than the caller.
			this.pendingBranch = new OpenInputBranch(this, context,
					new URI(uri.toString()), uri, reacquireRights);
			this.pendingBranch.loadAsync();
		} catch (URISyntaxException e) {
			sink.onError(e);
		} catch (SchemeNotSupportedException e) {
			sink.onError(e);
		}
	}

	@Override
	public MediaSourceInfo getMediaSourceInfo() {
		return this.inputSource != null ? this.inputSource.getMediaSourceInfoOrNull() : null;
	}

	@Override
	public WsdMetadata getMetadataOrNull() {
		if (this.inputSource == null) return null;
		DcfRawHeader rawMeta = this.inputSource.getDcfHeader();
		return rawMeta != null ? new WsdMetadata(rawMeta) : null;
	}

	@Override
	public String getPackageUrnOrNull() {
		if (this.inputSource == null) return null;
		DcfRawHeader rawMeta = this.inputSource.getDcfHeader();
		return rawMeta != null ? rawMeta.getPackageUrn() : null;
	}
	
	@Override
	public boolean isNetworkErrorOccurred() {
		return this.inputSource != null && this.inputSource.isNetworkError();
	}
	
	@Override
	public boolean isStreaming() {
		return this.inputSource != null && this.inputSource.isStreaming();
	}

	@Override
	public void closeSilently() {
		close();
	}

	@Override
	public void close() {
		this.pendingBranch = null;
		// The field is cleared before shutdown so plug callbacks arriving meanwhile see no server
		// and do nothing.
		DcfHttpServer oldServer = this.httpServer;
		this.httpServer = null;
		if (oldServer != null) {
			oldServer.shutdown();
		}
		getPlugObserver().unregister(createHdmiRegistry());
	}

	@Override
	public Uri getSourceUriOrNull() {
		return sourceUri;
	}
}
