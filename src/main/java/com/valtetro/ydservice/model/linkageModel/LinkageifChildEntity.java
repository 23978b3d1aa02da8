/*
 * Middle level of the title tree that LinkageIfParentEntity holds: one child title and the list of
 * title strings beneath it, both read and set only through plain accessors.
 */
package com.valtetro.ydservice.model.linkageModel;

import java.io.Serializable;
import java.util.List;

public class LinkageifChildEntity implements Serializable {
    private String childTitle;
    private List<String> childchildTitleList;

    public String getChildTitle() {
        return childTitle;
    }

    public void setChildTitle(String childTitle) {
        this.childTitle = childTitle;
    }

    public List<String> getChildchildTitleList() {
        return childchildTitleList;
    }

    public void setChildchildTitleList(List<String> childchildTitleList) {
        this.childchildTitleList = childchildTitleList;
    }

}
