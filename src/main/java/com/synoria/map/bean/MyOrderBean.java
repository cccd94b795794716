package com.synoria.map.bean;

import com.synoria.bean.ViatorOrderBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;

/**
 * One order of the signed-in user as the order list gets it: its type names which of the taxi,
 * attraction (viator) or hotel (expedia) parts is filled. An attraction order is also the
 * AttractionOrderBean the issue screen reads.
 */
public class MyOrderBean extends AttractionOrderBean {
    private int id;
    private ECabOrderBean ECab;
    private String payStatus;
    private ViatorOrderBean viator;
    private ExpediaOrderBean expedia;
    private String type;
    private long createTime;

    public int getId() {
        return id;
    }

    public ECabOrderBean getECab() {
        return ECab;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public ViatorOrderBean getViator() {
        return viator;
    }

    public ExpediaOrderBean getExpedia() {
        return expedia;
    }

    public String getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String getAttractionName() {
        if (viator != null && viator.getItemSummaries() != null && viator.getItemSummaries().size() > 0) {
            return viator.getItemSummaries().get(0).getProductTitle();
        }
        return super.getAttractionName();
    }

    @Override
    public float getPrice() {
        return viator != null ? viator.getTotalPrice() : super.getPrice();
    }

    @Override
    public String getCurrencyCode() {
        return viator != null ? viator.getCurrencyCode() : super.getCurrencyCode();
    }

    @Override
    public String getTravelDate() {
        if (viator != null && viator.getItemSummaries() != null && viator.getItemSummaries().size() > 0) {
            return viator.getItemSummaries().get(0).getTravelDate();
        }
        return super.getTravelDate();
    }
}
