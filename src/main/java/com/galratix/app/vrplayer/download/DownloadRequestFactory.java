/*
 * Turns content parameters into a DownloadRequest. makeDownloadRequest derives the file name from
 * content id, quality, part number and DRM flag, and takes the directory from DownloadUtil. It
 * then attaches, as the request's object, a DownloadContentEntity that describes the same file.
 * requestParamsFromDownloadContentEntity goes the other way and rebuilds params from a stored
 * entity.
 */
package com.galratix.app.vrplayer.download;

import android.content.Context;

import com.galratix.app.vrplayer.entity.database.DownloadContentEntity;
import com.galratix.app.vrplayer.utility.DownloadUtil;

import java.io.Serializable;

public final class DownloadRequestFactory {
	private DownloadRequestFactory() {

	}

	/**
	 * The part number comes from the partNo argument, not params.partNo, and that one value both
	 * names the file and fills content.part.
	 */
	public static DownloadRequest makeDownloadRequest(Context context, String downloadURL,
			DownloadRequestParams params,
			String chosenQuality, int partNo,
			boolean isDrm, DownloadRequest.DownloadRequestListener listener) {
		String fileName = DownloadUtil.getDownloadFileName(params.contentId,
				chosenQuality,
				String.valueOf(partNo), isDrm);
		String downloadDirPath = DownloadUtil.getDownloadPath(context);

		DownloadRequest downloadRequest = new DownloadRequest();

		downloadRequest.url = downloadURL;
		downloadRequest.contentId = params.contentId;
		downloadRequest.title = params.title;
		downloadRequest.fileName = fileName;
		downloadRequest.downloadDirPath = downloadDirPath;

		// ファイルのリスナー
		downloadRequest.setListener(listener);

		// productId
		downloadRequest.productId = params.productId;

		DownloadContentEntity content = new DownloadContentEntity();
		content.title = params.title;
		content.productId = params.productId;
		content.contentId = params.contentId;
		content.bitrate = chosenQuality;
		content.part = partNo;
		content.dirPath = downloadDirPath;
		content.fileName = fileName;
		// The file type is the suffix taken from the download URL, not from the generated file
		// name.
		content.fileType = DownloadUtil.getSuffixfromURL(downloadURL);
		content.thumbnailUrl = params.packageImageUrl;
		content.recommendViewType = "";
		content.downloadType = params.downloadType;
		content.myLibraryId = params.myLibraryId;
		downloadRequest.object = content;
		return downloadRequest;

	}

	/**
	 * A non-static inner class, so every instance needs an enclosing factory; the factory's
	 * constructor is private, which is why only code in this class, such as the converter below,
	 * can create one.
	 */
	public class DownloadRequestParams implements Serializable {
		/**
		 * ファイル名はこれが入る
		 */
		public String contentId; // コンテンツID

		public String quality; // 画質
		public String downloadType;
		public String myLibraryId;
		public int partNo;
		public int partTotal;
		public String title;
		public int failedCount;
		public String productId;
		public String packageImageUrl;

		public String expire;
		public long fileSize;
		public String shopName;
		public boolean isPast;

		/**
		 * A single-part download maps to part 0, so partNo 1 of 1 gives 0, while partNo 2 of 3
		 * gives 2.
		 */
		public int dlPartNo() {
			if (partTotal == 1) {
				return 0; // 単一ファイルの場合
			} else {
				return partNo;
			}
		}

		/**
		 * Joins content id, quality and the raw partNo with commas; for example abc, hd and 2 give
		 * abc,hd,2, and a null field appears as the text null.
		 */
		public String statusMapKey() {
			return contentId + "," + quality + "," + partNo;
		}
	}

	public static DownloadRequestParams requestParamsFromDownloadContentEntity(DownloadContentEntity
			content) {
		// fileSize is not copied from the entity and stays 0.
		DownloadRequestParams params = (new DownloadRequestFactory()).new DownloadRequestParams();
		params.contentId = content.contentId;
		params.quality = content.bitrate;
		params.myLibraryId = content.myLibraryId;
		params.partNo = content.part;
		params.partTotal = content.partTotal;
		params.title = content.title;
		params.productId = content.productId;
		params.packageImageUrl = content.thumbnailUrl;
		params.expire = content.expire;
		params.shopName = content.shopName;
		params.isPast = content.isPast;
		params.failedCount = content.failedCount;
		params.downloadType = content.downloadType;
		return params;
	}

}
