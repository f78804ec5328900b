/*
 * Holds where playback of one content part should resume, along with its identifying and shop
 * fields. Numeric values can be set as numbers or as strings and read back either way. bitrate is
 * stored as text, while partNo and resumePosition are stored as numbers, and converting methods
 * cover the other form.
 */
package com.galratix.app.vrplayer.entity;

import java.io.Serializable;

public class ResumeContentsEntity implements Serializable {

    //バージョン情報
    private static final long serialVersionUID = 6515449990459711647L;

    private int id;                        //ID
    private String title;                        //コンテンツのタイトル
    private String contentId;                        //コンテンツID
    private int partNo;                        //分割しているコンテンツの何番目か
    private long resumePosition;                        //再開位置
    private String subShop;                        //カテゴリ
    private String shop;                        //ブランドのカテゴリ
    private String playType;                        //ストリーミング or ダウンロード
    private String productId;                        //商品ID
    private String bitrate;                            //ビットレート


    public String getBitrate() {
        return bitrate;
    }

    /**
     * Integer.parseInt throws NumberFormatException when bitrate is null or not a decimal integer;
     * a stored "0800" reads back as 800.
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

    public int getPartNo() {
        return partNo;
    }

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

    /**
     * Stores the decimal text of the number, so setBitrate(4000) followed by getBitrate() gives
     * "4000".
     */
    public void setBitrate(int bitrate) {
        this.bitrate = String.valueOf(bitrate);
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Integer.valueOf parses the text and the result is unboxed, so "03" becomes 3 and
     * getPartNoToString then returns "3" rather than the text passed in. Null or non-numeric text
     * throws NumberFormatException.
     */
    public void setPartNo(String partNo) {
        this.partNo = Integer.valueOf(partNo);
    }

    /**
     * Same parsing as setPartNo(String) but into a long, so positions beyond the int range are
     * kept. Null or non-numeric text throws NumberFormatException.
     */
    public void setResumePosition(String resumePosition) {
        this.resumePosition = Long.valueOf(resumePosition);
    }
}
