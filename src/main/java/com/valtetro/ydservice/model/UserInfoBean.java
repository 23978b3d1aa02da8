/*
 * Holds a user's login state and profile strings, including an access token, with plain accessors
 * and no checks. login is a boolean that defaults to false and is set independently of
 * accessToken, so a bean may carry a token while isLogin returns false.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    private String accessToken;
    private boolean login;
    /**
     * name, nickname and username are three separate fields; none falls back to another, so
     * showing a display value means choosing among them.
     */
    private String name;
    private String nickname;
    private String original_avatar_url;
    private String phone;
    private String username;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOriginal_avatar_url() {
        return original_avatar_url;
    }

    public void setOriginal_avatar_url(String original_avatar_url) {
        this.original_avatar_url = original_avatar_url;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
