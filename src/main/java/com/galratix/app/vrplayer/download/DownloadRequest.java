/*
 * Mutable holder for one download: where to fetch it, where and under which name to save it, its
 * identifiers, and a listener for success, percent progress and failure. The untyped object field
 * is filled by the factory with a database entity.
 */
package com.galratix.app.vrplayer.download;

public class DownloadRequest {
	public long id;
	public String url; // ダウンロードURL
	public String downloadDirPath; // ダウンロードディレクトリ
	public String fileName; // ファイル名
	public String contentId;	//コンテンツID
	public String title;	//動画タイトル
	public DownloadRequestListener listener;
	public Object object; //不確定のオブジェクト

	public String productId;

	public DownloadRequestListener getListener() {
		return listener;
	}

	public void setListener(DownloadRequestListener listener) {
		this.listener = listener;
	}

	public interface DownloadRequestListener {
		void downloadSuccess(DownloadRequest downloadRequest);
		void downloadProgress(int percent);
		void downloadFailed(DownloadRequest downloadRequest);
	}
}
