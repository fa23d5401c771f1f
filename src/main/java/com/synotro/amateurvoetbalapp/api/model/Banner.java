/*
 * A plain mutable holder: both fields start null and change only through their setters, with no
 * parsing or checks.
 */
package com.synotro.amateurvoetbalapp.api.model;

/**
 * An advertisement: the image to show and the link it opens.
 */
public class Banner {
    private String mImageContent;
    private String mLink;

    public String getImageContent() {
        return mImageContent;
    }

    public void setImageContent(String imageContent) {
        mImageContent = imageContent;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }
}
