/*
 * Stores one entry made of ints (id, fp_state, is_danger, operation, operation_stage) plus a name,
 * with no logic beyond getters and setters.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class FpKeyInfo implements Serializable {
    private int fp_state;
    private int id;
    /**
     * An int rather than a boolean, so any value can be stored; nothing here limits it to 0 and 1.
     */
    private int is_danger;
    private String name;
    /**
     * operation and operation_stage are separate ints that can be set in any order, and nothing
     * here checks one against the other.
     */
    private int operation;
    private int operation_stage;

    public int getFp_state() {
        return fp_state;
    }

    public void setFp_state(int fp_state) {
        this.fp_state = fp_state;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_danger() {
        return is_danger;
    }

    public void setIs_danger(int is_danger) {
        this.is_danger = is_danger;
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

}
