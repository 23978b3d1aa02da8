/*
 * Serializable key/value pair whose value is stored as Object; the boolean and int setValue
 * overloads box their argument, so getValue then returns a Boolean or an Integer.
 */
package com.valtetro.ydservice.model.linkageModel;

import java.io.Serializable;

public class Inputs implements Serializable {
    private String key;
    private Object value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
