/*
 * Serializable bean for one entry: a description, an int enabled value, an identifier, a uuid, a
 * Period, and two lists of RulesAndActions kept apart as rules and actions. Plain accessors set
 * and read each field with no checks, and clear resets all seven fields at once.
 */
package com.valtetro.ydservice.model.linkageModel;

import java.io.Serializable;
import java.util.List;

public class Info implements Serializable {
    private List<RulesAndActions> actions;
    private String description;
    /**
     * Held as an int, not a boolean; 0 is both its default and the value clear restores.
     */
    private int enabled;
    private String identifier;
    private Period period;
    private List<RulesAndActions> rules;
    private String uuid;

    public List<RulesAndActions> getActions() {
        return actions;
    }

    public void setActions(List<RulesAndActions> actions) {
        this.actions = actions;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public List<RulesAndActions> getRules() {
        return rules;
    }

    public void setRules(List<RulesAndActions> rules) {
        this.rules = rules;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** Empties the scene being edited. */
    public void clear() {
        // The lists are dropped rather than emptied, so a caller still holding them keeps their
        // contents; afterwards the object matches a newly constructed one.
        actions = null;
        description = null;
        enabled = 0;
        identifier = null;
        period = null;
        rules = null;
        uuid = null;
    }

}
