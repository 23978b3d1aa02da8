/*
 * Groups three independent Strings, secret, secretPrefix and verifyCode; no method here joins the
 * prefix to the secret or checks the code, and each reads null until set.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class VerifyCodeInfo implements Serializable {
    private String secret;
    private String secretPrefix;
    private String verifyCode;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecretPrefix() {
        return secretPrefix;
    }

    public void setSecretPrefix(String secretPrefix) {
        this.secretPrefix = secretPrefix;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

}
