/*
 * Abstract player activity that shows a video view in a black frame with a media controller and
 * drives playback through a rights-checking facade. onResume asks the facade to open the intent's
 * data, and the sink supplied by the subclass then starts rights acquisition, reports errors, or
 * calls onRightsChecked, which shows a waiting dialog and sets the URI. The pending resume
 * position is shared state: onPause and onRestoreInstanceState fill it, onSaveInstanceState writes
 * it out, and onPrepared applies and clears it.
 */
package jp.co.ixnerex.drm.android.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import jp.co.ixnerex.drm.android.pub.WsdAcquireRightsInteraction;
import jp.co.ixnerex.drm.android.pub.WsdVideoInteraction;
import jp.co.ixnerex.drm.android.video.detail.PlayerMediaController;
import jp.co.ixnerex.drm.android.video.detail.PlayerVideoView;
import jp.co.ixnerex.toolbox.net.TbConnectivityManager;

public abstract class WsdBasicPlayerActivity
extends Activity
implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	/**
	 * Request code for the rights-acquisition activity; its result is handed back to the facade in
	 * onActivityResult.
	 */
	protected static final int REQUEST_CODE_AcquireRights = 321001;

	private final SuperDelegater superDelegater = new SuperDelegater();
	/**
	 * Main-thread handler used to re-show the controller after a configuration change.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaController mediaController;
    private WsdVideoInteraction.Facade facade;
    private PlayerVideoView videoView;

	/**
	 * Pending position applied on the next prepare; the default (0, playing) makes a fresh start
	 * play from the beginning, and null means nothing is pending.
	 */
	private MediaResumingPosition resumingPosition = new MediaResumingPosition();

	/**
	 * Calls straight into Activity's methods; each lifecycle override here reaches the platform
	 * through superDelegater(), so a subclass can swap this object to change what runs in their
	 * place.
	 */
	public class SuperDelegater {

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			WsdBasicPlayerActivity.super.onActivityResult(requestCode, resultCode, data);
		}

		public void onConfigurationChanged(Configuration newConfig) {
			WsdBasicPlayerActivity.super.onConfigurationChanged(newConfig);
		}

		public void onCreate(Bundle savedInstanceState) {
			WsdBasicPlayerActivity.super.onCreate(savedInstanceState);
		}

		public void onDestroy() {
			WsdBasicPlayerActivity.super.onDestroy();
		}

		public void onPause() {
			WsdBasicPlayerActivity.super.onPause();
		}

		public void onRestoreInstanceState(Bundle savedInstanceState) {
			WsdBasicPlayerActivity.super.onRestoreInstanceState(savedInstanceState);
		}

		public void onResume() {
			WsdBasicPlayerActivity.super.onResume();
		}

		public void onSaveInstanceState(Bundle outState) {
			WsdBasicPlayerActivity.super.onSaveInstanceState(outState);
		}
	}

	public class WsdSink
	implements WsdVideoInteraction.Sink {

		/**
		 * Activity class started to acquire rights.
		 */
		public final Class<?> klass;

		public WsdSink(Class<?> klass) {
			this.klass = klass;
		}

		@Override
		public void onAcquireRights(WsdAcquireRightsInteraction.StartParam startParam) {
			// The start parameters go into the intent as extras; the result returns through
			// onActivityResult with REQUEST_CODE_AcquireRights.
			startActivityForResult(startParam.putExtra(new Intent(WsdBasicPlayerActivity.this.getApplicationContext(), klass)), REQUEST_CODE_AcquireRights);
		}

		@Override
		public void onError(Exception exception) {
			// Hands the exception to ErrorSwitcher together with a WsdBasicErrorListener bound to
			// this activity.
			new WsdVideoInteraction.ErrorSwitcher(new WsdBasicErrorListener(this.outer())).apply(exception);
		}

		@Override
		public void onRightsChecked(Uri uri) {
			this.outer().onRightsChecked(uri);
		}

		private WsdBasicPlayerActivity outer() {
			return WsdBasicPlayerActivity.this;
		}
	}

	@Deprecated
	protected void closeVideoView() {
		if (null != videoView) {
			videoView.release();
		}
	}

	protected FrameLayout createFrameLayout(View mediaView) {
		mediaView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER));

		final FrameLayout backPane = new FrameLayout(WsdBasicPlayerActivity.this);
		backPane.addView(mediaView);
		backPane.setBackgroundColor(Color.BLACK);
		return backPane;
	}

	public WsdVideoInteraction.Facade getFacade() {
		if (facade == null) {
			// Built lazily from the subclass's sink on first use.
			facade = WsdVideoInteraction.newFacade(getApplicationContext(), getWsdSink());
		}
		return facade;
	}

	public MediaController getMediaControllerWidget() {
		if (mediaController == null){
			mediaController = new PlayerMediaController(this);
		}
		return mediaController;
	}

	protected MediaResumingPosition getResumingPositionOrFromVideoView() {
		final MediaResumingPosition resumingPosition = getResumingPositionOrNull();
		// A position not yet applied wins over the player's current state, so pausing before
		// prepare does not lose it.
		return (null != resumingPosition)
				? resumingPosition
				: MediaResumingPosition.from(getVideoViewLike().getMediaPlayerControl());
	}

	protected MediaResumingPosition getResumingPositionOrNull() {
		return resumingPosition;
	}

	@Deprecated
	public VideoView getVideoView() {
		if (videoView == null){
			videoView = new PlayerVideoView(this);
		}
		return videoView;
	}

	public VideoViewLike getVideoViewLike() {
		// If the view already implements VideoViewLike it is returned as is; otherwise a new
		// wrapper is made on each call.
		return VideoViewWrapper.wrap(getVideoView());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		superDelegater().onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_AcquireRights) {
			// A result the facade does not accept ends the activity.
			if (!getFacade().onAcquireRightsResult(resultCode, data)) {
				finish();
			}
		}
	}

    @Override
    public void onCompletion(MediaPlayer mediaplayer){
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	MediaController mediaController = getMediaControllerWidget();
    	boolean isVisibleMediaController = (null != mediaController) && mediaController.isShowing();

    	if (isVisibleMediaController) {
    		mediaController.hide();
    	}

    	//
    	//コントローラの再表示は後で行うべし。
    	//
        superDelegater().onConfigurationChanged(newConfig);

        if (isVisibleMediaController) {
        	// ShowControllerTask looks up the controller when it runs, 200 ms after the new
        	// configuration is applied.
        	handler.postDelayed(new ShowControllerTask(this), 200);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
    	superDelegater().onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(this.createFrameLayout(this.setupVideoViewLike().getView()));
    }

    @Override
    protected void onDestroy(){
    	// The video view is released and the facade closed before the platform's onDestroy runs.
    	getVideoViewLike().release();
    	closeVideoView();
    	getFacade().closeSilently();

    	superDelegater().onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mediaplayer, int what, int extra){
		//
		// ネットワーク切断時の処置
		//
		// 通信エラーダイアログを表示してあとのハンドリングはユーザーにゆだねる。
		//
		if (getFacade().isStreaming() && !TbConnectivityManager.isConnected(this)) {
			showDialog(4321021);
			return true;
		} else if (getFacade().isNetworkErrorOccurred()) {
			showDialog(4321022);
			return true;
		} else {
			// Returning false leaves the error to VideoView's default handling; the two branches
			// above return true to suppress it.
			return false;
		}
    }

    @Override
    protected void onPause(){
    	// The position is captured before pausing, so a video that was playing is recorded as
    	// playing and resumes playing later.
    	setResumingPosition(getResumingPositionOrFromVideoView());
    	getVideoViewLike().getMediaPlayerControl().pause();
    	// The facade is closed on every pause and reopened by onResume.
    	getFacade().closeSilently();

    	superDelegater().onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mp){
    	restoreResumingPositionToVideoView();
    	// Cleared even when the restore reported failure, so the position is not applied again at
    	// a later prepare.
    	setResumingPosition(null);
		removeDialog(4321001);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
    	superDelegater().onRestoreInstanceState(savedInstanceState);

		getFacade().restoreInstanceState(savedInstanceState);
		// Replaces the pending position with the one saved in the bundle, applied at the next
		// prepare.
		setResumingPosition(MediaResumingPosition.from(savedInstanceState));
    }

    @Override
    protected void onResume(){
    	superDelegater().onResume();

    	getFacade().openAsync(this.getIntent().getData());
    }

    public void onRightsChecked(Uri uri) {
		showDialog(4321001);

		final VideoViewLike videoViewLike = getVideoViewLike();
        // Buffering setup comes before setVideoURI so the progress limiter is reset with this
        // media info before its inspection timer starts.
        videoViewLike.setShowBuffering(getFacade().getMediaSourceInfo(), getFacade().isStreaming());
        videoViewLike.setVideoURI(uri);

        videoViewLike.getView().requestFocus();
    }

    @Override
	protected void onSaveInstanceState(Bundle outState){
    	// Saves the pending position if one exists, else the player's current one.
    	getResumingPositionOrFromVideoView().saveTo(outState);

    	getFacade().saveInstanceState(outState);

    	superDelegater().onSaveInstanceState(outState);
    }

	protected void restoreResumingPositionToVideoView() {
		final MediaResumingPosition resumingPosition = getResumingPositionOrNull();
		if (null != resumingPosition) {
			if (resumingPosition.restoreTo(this.getApplicationContext(), this.getVideoViewLike().getMediaPlayerControl(), this.getMediaControllerWidget())) {
				// Stays pending if the seek or play state did not take effect.
				setResumingPosition(null);
			}
		}
	}

	protected void setResumingPosition(MediaResumingPosition resumingPosition) {
		this.resumingPosition = resumingPosition;
	}

	@Deprecated
	protected VideoView setupVideoView() {
		final MediaController controller = getMediaControllerWidget();
		final VideoView videoView = this.getVideoView();

		if (null != controller) {
			videoView.setMediaController(controller);
		}

		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);

		return videoView;
	}

	protected VideoViewLike setupVideoViewLike() {
		final MediaController controller = getMediaControllerWidget();
		final VideoViewLike videoView = this.getVideoViewLike();

		if (null != controller) {
			videoView.setMediaController(controller);
		}

		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);

		return videoView;
	}

	protected abstract WsdVideoInteraction.Sink getWsdSink();

	protected SuperDelegater superDelegater() {
		return superDelegater;
	}
}
