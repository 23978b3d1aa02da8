/*
 * Serializable bean around one boolean flag, false until setAuthur is called.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class Author implements Serializable {
    private boolean authur;

    public boolean isAuthur() {
        return authur;
    }

    public void setAuthur(boolean authur) {
        this.authur = authur;
    }

}
