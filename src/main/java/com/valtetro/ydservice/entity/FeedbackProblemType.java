package com.valtetro.ydservice.entity;

import java.io.Serializable;

public class FeedbackProblemType implements Serializable {
    private String description;
    private String type;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public FeedbackProblemType() {
    }

    public FeedbackProblemType(String type, String description) {
        this.type = type;
        this.description = description;
    }

}
