/*
 * Serializable bean for one person entry. It holds string fields for an id, a name, a relation
 * name, an icon and a bucket, plus an int is_open_push value. Each field has one getter and setter
 * with no checks. Until set, the strings read null and the int reads 0.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class CameraMemberInfo implements Serializable {
    private String bucket;
    private String icon;
    /**
     * Kept as an int rather than a boolean, so any int value passes through unchanged.
     */
    private int is_open_push;
    private String person_id;
    private String person_name;
    private String relation_name;

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIs_open_push() {
        return is_open_push;
    }

    public void setIs_open_push(int is_open_push) {
        this.is_open_push = is_open_push;
    }

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public String getRelation_name() {
        return relation_name;
    }

    public void setRelation_name(String relation_name) {
        this.relation_name = relation_name;
    }

}
