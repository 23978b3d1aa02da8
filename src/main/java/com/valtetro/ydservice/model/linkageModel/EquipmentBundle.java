/*
 * Serializable bean pairing one Ability with three Strings, model, name and uuid, each with a
 * plain getter and setter.
 */
package com.valtetro.ydservice.model.linkageModel;

import java.io.Serializable;

public class EquipmentBundle implements Serializable {
    /**
     * Root of an Ability structure that may nest further Ability lists; the getter returns this
     * same object.
     */
    private Ability ability;
    private String model;
    private String name;
    private String uuid;

    public Ability getAbility() {
        return ability;
    }

    public void setAbility(Ability ability) {
        this.ability = ability;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
