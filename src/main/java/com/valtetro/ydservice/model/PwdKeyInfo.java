/*
 * Stores one entry with an int id, a name, operation and operation_stage, matching that part of
 * FpKeyInfo, plus a long time in place of FpKeyInfo's fp_state and is_danger.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class PwdKeyInfo implements Serializable {
    private int id;
    private String name;
    private int operation;
    private int operation_stage;
    /**
     * A long, so it holds values beyond the int range of the other numeric fields here.
     */
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getOperation_stage() {
        return operation_stage;
    }

    public void setOperation_stage(int operation_stage) {
        this.operation_stage = operation_stage;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
