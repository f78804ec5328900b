/*
 * Builds the content of a download status notification on one Notification.Builder. start() makes
 * a fresh builder with a zero progress bar, progressUpdate() changes the text and bar on that same
 * builder, and complete() or error() replace it with a builder that is not ongoing and
 * auto-cancels. Each of these ends in notificate(), so the builder is only assembled here.
 * cancel() removes whatever is already shown under the id.
 */
package com.galratix.app.vrplayer.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galratix.app.R;

/**
 * Drives one download notification, identified by mId and titled with the request title. The
 * downloaded flag is only stored and returned here.
 */
public class DownloadNotification {

	public static final String CALLED_NOTIFICATION_DOWNLOADING = "called_notification_downloading";
	public static final String CALLED_NOTIFICATION_DOWNLOADED = "called_notification_downloaded";

	private Notification.Builder mBuilder;
	private Notification mNotification;
	private final int mId;
	private final NotificationManager mNotificationManager;
	private final Context mContext;
	/**
	 * Upper bound of the progress bar; progress values are percentages, so 40 fills 40 of 100.
	 */
	private static final int MAX = 100;
	private final String mTitle;
	private boolean downloaded = false;

	public DownloadNotification(Context context, int id, String title) {
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mContext = context;
		mId = id;
		mTitle = title;

	}

	/**
	 * Cancels what is shown under mId before replacing the builder, so each start, complete or
	 * error begins with only icon, ticker, time and title set, and earlier progress and ongoing
	 * flags are dropped.
	 */
	private void initBuilder() {
		mNotificationManager.cancel(mId);
		mBuilder = new Notification.Builder(mContext);
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
		mBuilder.setTicker(mContext.getString(R.string.app_name));
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setContentTitle(mTitle);
	}

	// Posting the notification is disabled.
	private void notificate() {
	}

	public void cancel() {
		mNotificationManager.cancel(mId);
	}

	public void complete() {
		initBuilder();
		mBuilder.setContentText("ダウンロードが完了しました。");
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		mBuilder.setOngoing(false);
		mBuilder.setAutoCancel(true);
		notificate();
	}

	public void error() {
		initBuilder();
		mBuilder.setContentText("ダウンロードが失敗しました。");
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		mBuilder.setOngoing(false);
		mBuilder.setAutoCancel(true);
		notificate();
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	/**
	 * Reuses the builder from the last start() without rebuilding it, so start() must run first or
	 * mBuilder is still null; for example, 40 gives the text ending in 40% and a bar at 40 of 100.
	 */
	public void progressUpdate(int progress) {
		mBuilder.setContentText("ダウンロード中... " + progress + "%");
		mBuilder.setProgress(MAX, progress, false);
		notificate();
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void start() {
		initBuilder();
		mBuilder.setContentText("ダウンロード中...");
		mBuilder.setProgress(MAX, 0, false);
		mBuilder.setOngoing(true);
		notificate();
	}

}
