/*
 * Holds a nickname and a bind_time kept as a long, with plain accessors; an unset bind_time reads
 * 0 and an unset nickname reads null.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class SettingsOld implements Serializable {
    private long bind_time;
    private String nickname;

    public long getBind_time() {
        return bind_time;
    }

    public void setBind_time(long bind_time) {
        this.bind_time = bind_time;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
