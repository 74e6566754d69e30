/*
 * A read-only image record holding an id, an original address and a thumbnail address. Two records
 * count as equal when all three strings match, with nulls matching each other.
 */
package io.brabevel.cashier.entity;

import java.io.Serializable;

/**
 * <p> 图片信息实体类
 */
public class ImageInfo implements Serializable {

    //图片ID
    private String imageId;
    //原图地址
    private String imageUrl;
    //缩略图地址
    private String thumbnailImageUrl;

    public String getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    @Override
    public String toString() {
        return "ImageInfo{" +
                "imageId='" + imageId + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", thumbnailImageUrl='" + thumbnailImageUrl + '\'' +
                '}';
    }

    /**
     * <p>判断 ImageInfo 是否相同
     *
     * @return true 三个字段都相同(都为 null 也算相同) false 不同
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false before any field is read.
        if (!(obj instanceof ImageInfo)) {
            return false;
        }
        ImageInfo image = (ImageInfo) obj;
        return same(imageId, image.imageId) && same(imageUrl, image.imageUrl)
                && same(thumbnailImageUrl, image.thumbnailImageUrl);
    }

    /**
     * Compares two strings where either may be null: two nulls match, a null and a non-null do
     * not, and otherwise String.equals decides.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
