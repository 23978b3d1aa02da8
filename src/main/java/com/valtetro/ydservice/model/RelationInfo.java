/*
 * Holds a relation as an int id paired with a String name, both stored unchecked, so a bean that
 * was never filled reads back 0 and null.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class RelationInfo implements Serializable {
    private int relation_id;
    private String relation_name;

    public int getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(int relation_id) {
        this.relation_id = relation_id;
    }

    public String getRelation_name() {
        return relation_name;
    }

    public void setRelation_name(String relation_name) {
        this.relation_name = relation_name;
    }

}
