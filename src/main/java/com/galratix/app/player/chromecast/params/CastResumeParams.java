/*
 * Plain mutable holder for the product id, part, title and image URL of a resumable item; fields
 * start null and change only through the setters, with part kept as a string.
 */
package com.galratix.app.player.chromecast.params;

public class CastResumeParams {
    private String productId;
    private String part;
    private String title;
    private String imageUrl;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
