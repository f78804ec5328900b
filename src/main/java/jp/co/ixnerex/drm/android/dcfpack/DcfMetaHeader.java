/*
 * Lookup over parsed meta header lines. Each Key constant carries the exact header name, and get
 * returns the map value stored under that name.
 */
package jp.co.ixnerex.drm.android.dcfpack;

import java.util.Map;

public class DcfMetaHeader {
  private final Map<String, String> values;

  DcfMetaHeader(Map<String, String> map) {
    values = map;
  }

  public String get(Key key) {
    return values.get(key.toString());
  }

  public static enum Key {
    Name("Content-Name"), Description("Content-Description"),
    Vendor("Content-Vendor"), IconUri("Icon-URI"),
    RightsIssuer("Rights-Issuer"), PackageId("X-Packaging-Id"),
    LinkUri("X-Link-Uri"), BitRate("X-Bitrate"), Split("X-Split");

    private Key(String name) {
      text = name;
    }

    /**
     * get uses this text as the map key, so enum constant names like PackageId never reach the
     * map.
     */
    @Override
    public final String toString() {
      return text;
    }

    private final String text;
  }
}
