package com.valtetro.ydservice.entity;

import java.io.Serializable;
import java.util.List;

public class ProductInfoEntity extends BaseEntity implements Serializable {
    private List<ProductInfoEntity.ProductInfo> productInfoList;

    public List<ProductInfoEntity.ProductInfo> getProductInfoList() {
        return productInfoList;
    }

    public void setProductInfoList(List<ProductInfoEntity.ProductInfo> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public static class ProductInfo implements Serializable {
        private String deviceProductId;
        private String largeIcon;
        private String model;
        private String productName;

        public String getDeviceProductId() {
            return deviceProductId;
        }

        public void setDeviceProductId(String deviceProductId) {
            this.deviceProductId = deviceProductId;
        }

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

}
