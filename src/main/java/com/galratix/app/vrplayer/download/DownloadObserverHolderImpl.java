/*
 * Keeps one file observer per observer type, keyed by the type's string form, and stops all stored
 * observers on dispatch. An observer starts watching as soon as it is added. When a monitored file
 * finishes writing, its view changes are posted to the Handler created with this holder, so they
 * run on the thread that constructed it.
 */
package com.galratix.app.vrplayer.download;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.galratix.app.download.DownloadObserver;
import com.galratix.app.download.DownloadObserverEnum;
import com.galratix.app.download.DownloadObserverHolder;

import java.util.HashMap;
import java.util.Map;

public class DownloadObserverHolderImpl implements DownloadObserverHolder {
	private final Map<String, DownloadObserver> observerMap = new HashMap<String, DownloadObserver>();
	private final Context context;
	private final Handler mHandler;

	public DownloadObserverHolderImpl(Context context) {
		this.context = context;
		mHandler = new Handler();
	}

	@Override
	public void addDownloadObserver(DownloadObserverEnum observerType, String dirPath,
			String contentId) {
		// The anonymous subclass reacts to closeWrite by disabling and showing the file's button
		// and hiding its progress text, all inside one posted Runnable.
		DownloadFileObserver observer = new DownloadFileObserver(context, dirPath, contentId) {
			@Override
			public void closeWrite(final MonitoringFile file) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						file.getButton().setEnabled(false);
						file.getButton().setVisibility(View.VISIBLE);
						file.getTextProgress().setVisibility(View.GONE);
					}
				});
			}
		};
		observer.startWatching(); // スキャン開始
		// Adding the same type again replaces the stored entry, and only stored observers are
		// reached by dispatchAllObserver.
		observerMap.put(observerType.toString(), observer);
	}

	@Override
	public void dispatchAllObserver() {
		for (Map.Entry<String, DownloadObserver> entry : observerMap.entrySet()) {
			entry.getValue().removeAllMonitorFile();
			entry.getValue().stopWatching();
		}
	}

	@Override
	public DownloadObserver getDownloadObserver(DownloadObserverEnum observerType) {
		// Any type other than INTERNAL or EXTERNAL gets null, as does a type that was never added.
		switch (observerType) {
			case INTERNAL:
				return observerMap.get(DownloadObserverEnum.INTERNAL.toString());
			case EXTERNAL:
				return observerMap.get(DownloadObserverEnum.EXTERNAL.toString());
			default:
				return null;
		}
	}

	@Override
	public boolean hasDownloadObserver(DownloadObserverEnum observerType) {
		return observerMap.containsKey(observerType.toString());
	}
}
