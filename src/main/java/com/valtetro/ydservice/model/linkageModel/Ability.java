/*
 * Forms a recursive structure: each Ability holds lists of further Ability objects under notify,
 * read and write, plus a list of Inputs and three Strings. The class only stores and returns these
 * references; walking the structure is left to callers, and any list may be null.
 */
package com.valtetro.ydservice.model.linkageModel;

import java.io.Serializable;
import java.util.List;

public class Ability implements Serializable {
    private String description;
    private String identifier;
    /**
     * Null until setInputs runs; the getter returns the stored list itself.
     */
    private List<Inputs> inputs;
    /**
     * notify, read and write share the element type Ability, so a child can carry further lists to
     * any depth.
     */
    private List<Ability> notify;
    private List<Ability> read;
    private String type;
    private List<Ability> write;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public List<Inputs> getInputs() {
        return inputs;
    }

    public void setInputs(List<Inputs> inputs) {
        this.inputs = inputs;
    }

    public List<Ability> getNotify() {
        return notify;
    }

    public void setNotify(List<Ability> notify) {
        this.notify = notify;
    }

    public List<Ability> getRead() {
        return read;
    }

    public void setRead(List<Ability> read) {
        this.read = read;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Ability> getWrite() {
        return write;
    }

    public void setWrite(List<Ability> write) {
        this.write = write;
    }

}
