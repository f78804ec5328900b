package com.velnenor.xvr;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.ByteArrayOutputStream;

/**
 * Classifies a video's HDR format from its color metadata and reads its duration and a thumbnail.
 * All methods share one static retriever and replace its data source, so calls must not overlap.
 */
public class Media {
    public static final int MEDIA_NO_HDR = 0;
    public static final int MEDIA_HDR_BT2020_PQ = 1;
    public static final int MEDIA_HDR_BT2020_HLG = 2;

    private static final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public int GetVideoMode(String path) {
        retriever.setDataSource(path);
        // metadata keys used before API 29
        int key_color_stansard = 1002;
        int key_color_transger = 1003;
        if (Build.VERSION.SDK_INT >= 29) {
            key_color_stansard = 35;
            key_color_transger = 36;
        }
        // extractMetadata returns null for an absent key. tryParseInt turns that into 0, which
        // matches no HDR pair, so such files report MEDIA_NO_HDR.
        String col_str = retriever.extractMetadata(key_color_stansard);
        String col_tra = retriever.extractMetadata(key_color_transger);

        //METADATA_KEY_COLOR_STANDARD
        // MediaFormat.COLOR_STANDARD_BT2020 = 6;
        //METADATA_KEY_COLOR_TRANSFER
        // MediaFormat.COLOR_TRANSFER_ST2084 = 6;
        // MediaFormat.COLOR_TRANSFER_HLG = 7;

        int col_std = tryParseInt(col_str);
        int col_trf = tryParseInt(col_tra);

        // BT2020 with ST2084 gives PQ, and BT2020 with HLG gives HLG. The two pairs differ in
        // transfer, so the check order does not matter.
        if (is_hdr(col_std, col_trf)) {
            return MEDIA_HDR_BT2020_PQ;
        }
        if (is_hdr_hlg(col_std, col_trf)) {
            return MEDIA_HDR_BT2020_HLG;
        }
        return MEDIA_NO_HDR;
    }

    private boolean is_hdr(int std, int trf) {
        if ((6 == std) && (6 == trf)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean is_hdr_hlg(int std, int trf) {
        if ((6 == std) && (7 == trf)) {
            return true;
        } else {
            return false;
        }
    }


    private int tryParseInt(String _input_str) {
        try {
            int _result = Integer.parseInt(_input_str);
            return _result;
        } catch (NumberFormatException _exc) {
            return 0;
        }
    }
    public static long GetVideoDuration(String path) {
          retriever.setDataSource(path);
          // Duration is in milliseconds. A file without a duration makes parseLong throw, and that
          // exception reaches the caller.
          long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
          return duration;
    }

    public static byte[] GetVideoThumbnail(String path) {
          retriever.setDataSource(path);
          // A time of -1 lets the retriever pick a representative frame, which is scaled to fit
          // within 300 by 150 with its aspect ratio kept. PNG is lossless, so the quality value
          // 100 has no effect. A file with no video frame (audio only) gives null.
          Bitmap mBitmap = retriever.getScaledFrameAtTime(-1, 0, 300, 150);
          if (mBitmap == null) return null;
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
          return bos.toByteArray();
    }

}
