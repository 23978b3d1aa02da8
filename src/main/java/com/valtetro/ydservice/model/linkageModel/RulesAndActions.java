/*
 * Serializable item that Info uses for both its rules list and its actions list: an identifier, a
 * model string, a uuid and a list of Inputs key/value pairs, set and read through plain accessors.
 */
package com.valtetro.ydservice.model.linkageModel;

import java.io.Serializable;
import java.util.List;

public class RulesAndActions implements Serializable {
    private String identifier;
    /**
     * Null until setInputs is called; nothing here creates an empty list.
     */
    private List<Inputs> inputs;
    private String model;
    private String uuid;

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

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
