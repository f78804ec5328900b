/*
 * Holds one saved resume record: the content, bitrate, part and play type it belongs to, plus the
 * playback position to resume from and some descriptive fields. Bitrate, part number and position
 * each have paired accessors that convert between text and numbers, so callers can store or read
 * them either way. The class implements Serializable with a fixed serialVersionUID.
 */
package com.galratix.app.player.resume.entity;

import java.io.Serializable;

public class ResumeContentsEntity implements Serializable {
    private static final long serialVersionUID = 6515449990459711647L;
    private int id;
    private boolean isLive;
    private String contentId;
    private String shop;
    private String subShop;
    /**
     * Kept as text. setBitrate(int) stores the decimal form, so 1500 becomes "1500", while
     * setBitrate(String) stores the string exactly as given.
     */
    private String bitrate;
    private int partNo;
    private String title;
    private String productId;
    private String playType;
    /**
     * Defaults to 0 until a setter runs. The unit is whatever the caller stores.
     */
    private long resumePosition;
    /**
     * Starts false and changes only through setIsMonthly.
     */
    private boolean isMonthly = false;

    public String getBitrate() {
        return bitrate;
    }

    /**
     * Parses the stored text on each call. It throws NumberFormatException when bitrate is null
     * (never set) or not a decimal integer such as "1500".
     */
    public int getBitrateToInt() {
        return Integer.parseInt(bitrate);
    }

    public String getContentId() {
        return contentId;
    }

    public int getId() {
        return id;
    }

    public boolean getIsLive() {
        return isLive;
    }

    public boolean getIsMonthly() {
        return isMonthly;
    }

    public int getPartNo() {
        return partNo;
    }

    /**
     * Gives the key form of the part number used for lookups, e.g. 3 becomes "3".
     */
    public String getPartNoToString() {
        return String.valueOf(partNo);
    }

    public String getPlayType() {
        return playType;
    }

    public String getProductId() {
        return productId;
    }

    public long getResumePosition() {
        return resumePosition;
    }

    public String getResumePositionToString() {
        return String.valueOf(resumePosition);
    }

    public String getShop() {
        return shop;
    }

    public String getSubShop() {
        return subShop;
    }

    public String getTitle() {
        return title;
    }


    public void setBitrate(int brate) {
        bitrate = String.valueOf(brate);
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public void setIsMonthly(boolean isMonthly) {
        this.isMonthly = isMonthly;
    }

    public void setPartNo(int partNo) {
        this.partNo = partNo;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public void setSubShop(String subShop) {
        this.subShop = subShop;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBitrate(String brate) {
        bitrate = brate;
    }

    /**
     * Integer.valueOf parses the string and the result is unboxed. "3" sets 3, while null or
     * non-numeric text throws NumberFormatException and leaves partNo unchanged.
     */
    public void setPartNo(String pNo) {
        partNo = Integer.valueOf(pNo);
    }

    /**
     * Long.valueOf parses the text, so "12000" sets 12000. Null or non-numeric text throws
     * NumberFormatException and keeps the old position.
     */
    public void setResumePosition(String position) {
        resumePosition = Long.valueOf(position);
    }
}
