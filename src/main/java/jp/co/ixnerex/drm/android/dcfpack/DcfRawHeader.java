/*
 * Copies a parsed DcfInputStream header into public final fields; position is the header's byte
 * size. getPackageUrn prefers the X-Packaging-Id meta value and falls back to the content URI when
 * it is absent.
 */
package jp.co.ixnerex.drm.android.dcfpack;

public class DcfRawHeader {

  public final int position;
  public final long length;
  public final String type;
  public final String uri;
  public final DcfMetaHeader meta;
  public final byte[] iv;

  public DcfRawHeader(DcfInputStream dcf) {
    position = dcf.getContentPosition();
    length = dcf.getContentLength();
    type = dcf.getContentType();
    uri = dcf.getContentUri();
    meta = dcf.getMetaHeader();
    iv = dcf.getIv();
  }

  public String getPackageUrn() {
    String packageUrn = meta.get(DcfMetaHeader.Key.PackageId);
    if (packageUrn == null) {
      packageUrn = uri;
    }
    return packageUrn;
  }
}
