/*
 * Holds one shared, process-wide set of cast content fields as a string map keyed by the public
 * key constants. getInstance creates the object lazily on first call and returns that same object
 * afterwards, so every caller reads and writes the same map. The typed getters and setters are
 * thin views over map keys, and the boolean checks derive playback state from the stored URL and
 * license URL.
 */
package com.galratix.app.player.chromecast.params;

import java.util.HashMap;
import java.util.Map;

public final class CastContentParams {
    public static final String PRODUCT_ID_KEY = "product_id";

    public static final String CONTENT_ID_KEY = "content_id";

    public static final String PART_KEY = "part";

    public static final String TITLE_KEY = "title";

    public static final String URL_KEY = "url";

    public static final String BITRATE_KEY = "bitrate";

    public static final String IMAGE_KEY = "image";

    public static final String POSITION_KEY = "position";

    public static final String PLAY_TYPE_KEY = "play_type";

    public static final String DESCRIPTION_KEY = "description";

    public static final String LICENSE_URL_KEY = "license_url";

    public static final String LICENSE_DATA_KEY = "license_data";

    /**
     * Every value is stored as a string, numeric ones included; the constructor seeds each key so
     * getters return "" or "0" rather than null until a value is set.
     */
    private Map<String, String> params;
    /**
     * Created by the first getInstance call and never reset, so values persist between uses until
     * overwritten.
     */
    private static CastContentParams INSTANCE;

    private CastContentParams() {
        params = new HashMap<>();
        params.put(PRODUCT_ID_KEY, "");
        params.put(CONTENT_ID_KEY, "");
        params.put(PART_KEY, "0");
        params.put(TITLE_KEY, "");
        params.put(URL_KEY, "");
        params.put(BITRATE_KEY, "0");
        params.put(IMAGE_KEY, "");
        params.put(POSITION_KEY, "0");
        params.put(PLAY_TYPE_KEY, "");
        params.put(DESCRIPTION_KEY, "");
        params.put(LICENSE_URL_KEY, "");
        params.put(LICENSE_DATA_KEY, "");
    }

    public static CastContentParams getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new CastContentParams();
        }
        return INSTANCE;
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen by all the typed
     * getters.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Replaces the whole map; any key missing from the new map makes its getter return null, which
     * the checks below treat as not set.
     */
    public void setParams(Map<String, String> param) {
        this.params = param;
    }


    public String getProductId() {
        return params.get(PRODUCT_ID_KEY);
    }

    public void setProductId(String productId) {
        params.put(PRODUCT_ID_KEY, productId);
    }

    public String getContentId() {
        return params.get(CONTENT_ID_KEY);
    }

    public void setContentId(String contentId) {
        params.put(CONTENT_ID_KEY, contentId);
    }

    public String getPartNo() {
        return params.get(PART_KEY);
    }

    public void setPartNo(String partNo) {
        params.put(PART_KEY, partNo);
    }

    public String getTitle() {
        return params.get(TITLE_KEY);
    }

    public void setTitle(String title) {
        params.put(TITLE_KEY, title);
    }

    public String getUrl() {
        return params.get(URL_KEY);
    }

    public void setUrl(String url) {
        params.put(URL_KEY, url);
    }

    public String getBitrate() {
        return params.get(BITRATE_KEY);
    }

    public void setBitrate(String bitrate) {
        params.put(BITRATE_KEY, bitrate);
    }

    public String getImage() {
        return params.get(IMAGE_KEY);
    }

    public void setImage(String image) {
        params.put(IMAGE_KEY, image);
    }

    public String getPosition() {
        return params.get(POSITION_KEY);
    }

    public void setPosition(String position) {
        params.put(POSITION_KEY, position);
    }

    public String getPlayType() {
        return params.get(PLAY_TYPE_KEY);
    }

    public void setPlayType(String playType) {
        params.put(PLAY_TYPE_KEY, playType);
    }

    public String getDescription() {
        return params.get(DESCRIPTION_KEY);
    }

    public void setDescription(String description) {
        params.put(DESCRIPTION_KEY, description);
    }

    public String getLicenseUrl() {
        return params.get(LICENSE_URL_KEY);
    }

    public void setLicenseUrl(String licenseUrl) {
        params.put(LICENSE_URL_KEY, licenseUrl);
    }

    public String getLicenseData() {
        return params.get(LICENSE_DATA_KEY);
    }

    public void setLicenseData(String licenseData) {
        params.put(LICENSE_DATA_KEY, licenseData);
    }

    /**
     * True only for a non-null, non-empty license URL; for example "" gives false.
     */
    public boolean hasLicense() {
        if (null != getLicenseUrl() && getLicenseUrl().length() > 0) {
            return true;
        }
        return false;
    }

    public boolean isLiteVideo() {
        // Substring match anywhere in the URL, so a URL containing "/litevideo/" gives true.
        if (null != getUrl() && getUrl().length()>0 && getUrl().indexOf("litevideo")!=-1) {
            return true;
        }
        return false;
    }

    public boolean isForbidden() {
        // True whenever the URL is non-empty; for a non-null URL exactly one of this and
        // isNotSupport is true, and a null URL makes both false.
        if (null != getUrl() && getUrl().length() > 0) {
            return true;
        }
        return false;
    }

    public boolean isNotSupport() {
        // True only for a URL that is present but empty, such as the constructor's default "".
        if (null != getUrl() && getUrl().length() == 0) {
            return true;
        }
        return false;
    }
}
