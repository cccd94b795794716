/*
 * Describes one catalogue product: id, images, typed photos, send type, sort position, name,
 * keywords, description, url, category and its size and price options as ProductDetail entries. It
 * doubles as a Comparator so a list of products can be sorted by orderNum, lowest first.
 */
package com.synoria.taxi.bean;

import com.synoria.map.bean.PhotoInfo;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ProductInfoBean implements Serializable, Comparator<ProductInfoBean> {
    private long id;
    /**
     * A raw ArrayList, so element types are unchecked; photos holds the typed PhotoInfo list
     * beside it.
     */
    private ArrayList images;
    private int sendType;
    private List<PhotoInfo> photos;
    /**
     * Sort key read by compare; it has a getter but no setter, so it arrives with deserialized
     * data.
     */
    private int orderNum;
    private String productName;
    private String keyWords;
    private String description;
    private String url;
    private int category;
    private List<ProductDetail> productDetails;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ArrayList getImages() {
        return images;
    }

    public void setImages(ArrayList images) {
        this.images = images;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProductDetails(List<ProductDetail> productDetails) {
        this.productDetails = productDetails;
    }

    public String getProductName() {
        return productName;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public int getCategory() {
        return category;
    }

    public List<ProductDetail> getProductDetails() {
        return productDetails;
    }

    /** Orders products by their order number, lowest first. */
    @Override
    public int compare(ProductInfoBean lhs, ProductInfoBean rhs) {
        // Compares instead of subtracting, so no int overflow: orderNum 3 against 7 gives -1, 7
        // against 3 gives 1, equal values give 0; the receiver's own fields are never read.
        return lhs.orderNum < rhs.orderNum ? -1 : (lhs.orderNum == rhs.orderNum ? 0 : 1);
    }
}
