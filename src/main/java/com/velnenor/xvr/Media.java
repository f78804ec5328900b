/*
 * Reads metadata from video files: it sorts a file into SDR, HDR PQ or HDR HLG from its color
 * standard and transfer, and it also returns the duration and a PNG thumbnail. Every method first
 * calls setDataSource on one static MediaMetadataRetriever shared by all calls, then reads from
 * it. A call's reads therefore rely on no other call re-targeting the retriever between its
 * setDataSource and its extract calls. GetVideoMode is an instance method, while the other two are
 * static.
 */
package com.velnenor.xvr;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.ByteArrayOutputStream;

public class Media {
    public static final int MEDIA_NO_HDR = 0;
    public static final int MEDIA_HDR_BT2020_PQ = 1;
    public static final int MEDIA_HDR_BT2020_HLG = 2;

    /**
     * One retriever is shared by all calls; each setDataSource replaces the file that the previous
     * call opened.
     */
    private static final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /**
     * Only BT.2020 content is HDR: with ST 2084 transfer it is PQ, with HLG transfer it is HLG,
     * and any other combination, including missing values, is MEDIA_NO_HDR.
     */
    public int GetVideoMode(String path) {
        retriever.setDataSource(path);
        // metadata keys used before API 29
        int keyColorStandard = 1002;
        int keyColorTransfer = 1003;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            keyColorStandard = MediaMetadataRetriever.METADATA_KEY_COLOR_STANDARD;
            keyColorTransfer = MediaMetadataRetriever.METADATA_KEY_COLOR_TRANSFER;
        }
        String col_str = retriever.extractMetadata(keyColorStandard);
        String col_tra = retriever.extractMetadata(keyColorTransfer);

        // Missing metadata comes back as null, Integer.parseInt rejects it, and tryParseInt gives
        // 0, which matches neither BT.2020 test, so the file counts as MEDIA_NO_HDR.
        int col_std = tryParseInt(col_str);
        int col_trf = tryParseInt(col_tra);

        // Both tests require BT.2020 and differ only in the transfer value, so at most one of them
        // can match and their order does not change the result.
        if (is_hdr_pq(col_std, col_trf)) {
            return MEDIA_HDR_BT2020_PQ;
        }
        if (is_hdr_hlg(col_std, col_trf)) {
            return MEDIA_HDR_BT2020_HLG;
        }
        return MEDIA_NO_HDR;
    }

    private boolean is_hdr_pq(int std, int trf) {
        if ((MediaFormat.COLOR_STANDARD_BT2020 == std) && (MediaFormat.COLOR_TRANSFER_ST2084 == trf)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean is_hdr_hlg(int std, int trf) {
        if ((MediaFormat.COLOR_STANDARD_BT2020 == std) && (MediaFormat.COLOR_TRANSFER_HLG == trf)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Any text that is not a valid integer, including null, maps to 0.
     */
    private int tryParseInt(String _input_str) {
        try {
            return Integer.parseInt(_input_str);
        } catch (NumberFormatException _exc) {
            return 0;
        }
    }
    public static long GetVideoDuration(String path) {
          retriever.setDataSource(path);
          // The duration is in milliseconds. If the key is absent, extractMetadata gives null and
          // Long.parseLong throws NumberFormatException, which is not caught here.
          return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    public static byte[] GetVideoThumbnail(String path) {
          retriever.setDataSource(path);
          // A time of -1 lets the retriever pick a representative frame, which is scaled to fit
          // within 300 by 150 with its aspect ratio kept. PNG is lossless, so the quality value
          // 100 has no effect. A file with no video frame (audio only) gives null.
          Bitmap bitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC, 300, 150);
          if (bitmap == null) return null;
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
          return bos.toByteArray();
    }

}
