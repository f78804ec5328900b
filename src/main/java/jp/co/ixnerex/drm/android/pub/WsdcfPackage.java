/*
 * Entry point that hands out a metadata extractor through the WsdcfExtractor interface. Each call
 * to extractor creates a new MetadataExtractor.
 */
package jp.co.ixnerex.drm.android.pub;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

import jp.co.ixnerex.drm.android.dcfpack.MetadataExtractor;

public class WsdcfPackage {

    /** メタデータ抽出機 */
    public interface WsdcfExtractor {
        /** 読出不能な状況であればFileNotFoundExceptionを送出する。 */
        WsdMetadata readMetadata(File in) throws FileNotFoundException;
        /** 読出不能な状況ならnullを返す */
        WsdMetadata readMetadataOrNull(File in);
        /** 読出不能な状況ならnullを返す */
        WsdMetadata readMetadataOrNull(String fileUri);
        /** 例外を上げたくないならdownloadMetadataOrNull()を使う。 */
        @Deprecated
        WsdMetadata downloadMetadata(Uri in) throws FileNotFoundException;
        /** 読出不能な状況ならnullを返す */
        @Deprecated
        WsdMetadata downloadMetadataOrNull(Uri in);
        /**
         * Context-taking download variant; like the deprecated download, it declares
         * FileNotFoundException.
         */
        WsdMetadata downloadMetadata(Context context, Uri in) throws FileNotFoundException;
    }

    /**
     * Access is only through the static extractor().
     */
    private WsdcfPackage() {
    }

    public static WsdcfExtractor extractor() {
        return new MetadataExtractor();
    }

}
