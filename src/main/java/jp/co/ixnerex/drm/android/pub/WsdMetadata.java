/*
 * Copies the content type, the content URI and several named metadata values out of a DCF header
 * into final fields. The source is either a raw header or an open DCF stream. Both public
 * constructors pass into the private one, which reads each value from the metadata header by key.
 */
package jp.co.ixnerex.drm.android.pub;

import jp.co.ixnerex.drm.android.dcfpack.DcfInputStream;
import jp.co.ixnerex.drm.android.dcfpack.DcfMetaHeader;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;

public class WsdMetadata {

    public final String contentType;
    public final String contentUri;
    public final String contentName;
    public final String contentDescription;
    public final String contentVendor;
    public final String rightsIssuer;
    public final String iconUri;
    public final String linkUri;
    public final String bitRate;
    public final String split;
    /**
     * Kept private and exposed only through getPackageUrn.
     */
    private final String packageId;

    /**
     * Each field holds whatever meta.get returns for its key.
     */
    private WsdMetadata(final String contentType, final String contentUri, final DcfMetaHeader meta) {
        this.contentType = contentType;
        this.contentUri = contentUri;
        this.contentName = meta.get(DcfMetaHeader.Key.Name);
        this.contentDescription = meta.get(DcfMetaHeader.Key.Description);
        this.contentVendor = meta.get(DcfMetaHeader.Key.Vendor);
        this.rightsIssuer = meta.get(DcfMetaHeader.Key.RightsIssuer);
        this.iconUri = meta.get(DcfMetaHeader.Key.IconUri);
        this.linkUri = meta.get(DcfMetaHeader.Key.LinkUri);
        this.bitRate = meta.get(DcfMetaHeader.Key.BitRate);
        this.split = meta.get(DcfMetaHeader.Key.Split);
        this.packageId = meta.get(DcfMetaHeader.Key.PackageId);
    }

    public WsdMetadata(final DcfRawHeader meta) {
        this(meta.type, meta.uri, meta.meta);
    }

    public WsdMetadata(final DcfInputStream in) {
        this(in.getContentType(), in.getContentUri(), in.getMetaHeader());
    }

    /**
     * Prefers the package ID from the metadata and falls back to the content URI when that ID is
     * null.
     */
    public String getPackageUrn() {
        if (packageId != null) {
            return packageId;
        }
        return contentUri;
    }

}
