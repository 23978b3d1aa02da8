/*
 * Top level of a three-level title tree: a parent title and a list of LinkageifChildEntity, each
 * holding its own title and a list of title strings below it, all through plain accessors.
 */
package com.valtetro.ydservice.model.linkageModel;

import java.io.Serializable;
import java.util.List;

public class LinkageIfParentEntity implements Serializable {
    private List<LinkageifChildEntity> childEntityList;
    private String parentTitle;

    public List<LinkageifChildEntity> getChildEntityList() {
        return childEntityList;
    }

    public void setChildEntityList(List<LinkageifChildEntity> childEntityList) {
        this.childEntityList = childEntityList;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

}
