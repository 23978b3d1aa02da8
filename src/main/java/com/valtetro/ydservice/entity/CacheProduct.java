package com.valtetro.ydservice.entity;

import java.io.Serializable;

public class CacheProduct implements Serializable {
    private String largeIcon;
    private String model;
    private String productName;

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

}
