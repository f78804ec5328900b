package jp.co.ixnerex.drm.android.pub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.net.URISyntaxException;

import jp.co.ixnerex.drm.android.DrmActivity;
import jp.co.ixnerex.drm.android.MediaSourceInfo;
import jp.co.ixnerex.drm.android.pub.exceptions.AcquireRightsFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.HdmiOutputForbiddenException;
import jp.co.ixnerex.drm.android.pub.exceptions.HttpStatusCodeException;
import jp.co.ixnerex.drm.android.pub.exceptions.LoadDcfHeaderFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.SchemeNotSupportedException;

/**
 * 動画再生側とライブラリの接点: Facade (開く/権利確認/閉じる), Sink (結果の受け手), 開くときのパラメータ.
 */
public final class WsdVideoInteraction {
	private WsdVideoInteraction() {}

	/** Creates the facade; its results go to sink. */
	public static Facade newFacade(Context context, Sink sink) {
		return new DrmActivity(context, sink);
	}

	public interface Facade {
		/** Returns false when the caller should give up (the user left the acquisition). */
		boolean onAcquireRightsResult(int resultCode, Intent data);
		void saveInstanceState(Bundle out);
		/** savedInstanceState is null on the first start. */
		void restoreInstanceState(Bundle savedInstanceState);
		void openAsync(Uri uri);
		@Deprecated
		void openAsync(Uri uri, boolean reacquireRights);
		void openAsync(Uri uri, OpenParams openParams);
		MediaSourceInfo getMediaSourceInfo();
		WsdMetadata getMetadataOrNull();
		String getPackageUrnOrNull();
		boolean isNetworkErrorOccurred();
		boolean isStreaming();
		void closeSilently();
		void close();
		Uri getSourceUriOrNull();
	}

	public interface Sink {
		/** Rights are needed: start the acquisition with param. */
		void onAcquireRights(WsdAcquireRightsInteraction.StartParam param);
		void onError(Exception exception);
		/** The URL to play: the local proxy, or the source itself when it is not DCF. */
		void onRightsChecked(Uri uri);
	}

	/** Immutable; renew_* return a changed copy. */
	public static final class OpenParams {
		public static final OpenParams standard = new OpenParams(true, false, true);

		/** Acquire again when the stored rights are used up or expired. */
		public final boolean reacquireRights;
		/** Play a source without a DCF header as it is. */
		public final boolean allowNonDrmInput;
		/** Stop while HDMI output is plugged in. */
		public final boolean forbidHdmiOutput;

		private OpenParams(boolean reacquireRights, boolean allowNonDrmInput, boolean forbidHdmiOutput) {
			this.reacquireRights = reacquireRights;
			this.allowNonDrmInput = allowNonDrmInput;
			this.forbidHdmiOutput = forbidHdmiOutput;
		}

		public OpenParams renew_reacquireRights(boolean value) {
			return new OpenParams(value, allowNonDrmInput, forbidHdmiOutput);
		}

		public OpenParams renew_allowNonDrmInput(boolean value) {
			return new OpenParams(reacquireRights, value, forbidHdmiOutput);
		}
	}

	public interface OnErrorListener {
		void onDefault(Exception exception);
		void onError(FileNotFoundException exception);
		void onError(URISyntaxException exception);
		void onError(AcquireRightsFailureException exception);
		void onError(HdmiOutputForbiddenException exception);
		void onError(HttpStatusCodeException exception);
		void onError(LoadDcfHeaderFailureException exception);
		void onError(SchemeNotSupportedException exception);
	}

	/** Hands an error to the listener method for its type, or to onDefault. */
	public static class ErrorSwitcher {
		private final OnErrorListener listener;

		public ErrorSwitcher(OnErrorListener listener) {
			this.listener = listener;
		}

		public void apply(Exception e) {
			if (e instanceof FileNotFoundException) listener.onError((FileNotFoundException) e);
			else if (e instanceof URISyntaxException) listener.onError((URISyntaxException) e);
			else if (e instanceof AcquireRightsFailureException) listener.onError((AcquireRightsFailureException) e);
			else if (e instanceof HdmiOutputForbiddenException) listener.onError((HdmiOutputForbiddenException) e);
			else if (e instanceof HttpStatusCodeException) listener.onError((HttpStatusCodeException) e);
			else if (e instanceof LoadDcfHeaderFailureException) listener.onError((LoadDcfHeaderFailureException) e);
			else if (e instanceof SchemeNotSupportedException) listener.onError((SchemeNotSupportedException) e);
			else listener.onDefault(e);
		}
	}
}
