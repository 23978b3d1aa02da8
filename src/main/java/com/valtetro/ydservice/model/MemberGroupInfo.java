/*
 * Groups a list of CameraMemberInfo entries under one relationName string; getMemberList returns
 * the stored list itself, or null if setMemberList has not been called.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;
import java.util.List;

public class MemberGroupInfo implements Serializable {
    private List<CameraMemberInfo> memberList;
    private String relationName;

    public List<CameraMemberInfo> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<CameraMemberInfo> memberList) {
        this.memberList = memberList;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

}
