/*
 * Holds the parameters returned for a register as a list of name and value entries, each also
 * carrying a file and a perm string, and looks up a single value by name.
 */
package com.welrador.dejapay.models;

import java.util.List;

public class JalvarioGetParamsResponse {
    private String registerId;
    private List parameters;

    public String getRegisterId() {
        return this.registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public List<Param> getParameters() {
        return this.parameters;
    }

    public void setParameters(List<Param> parameters) {
        this.parameters = parameters;
    }

    /**
     * Scans the list in order and returns the value of the first entry whose name matches ignoring
     * case, so "MODE" finds an entry named "Mode"; a null or empty list, or no match, gives null.
     */
    public String getValue(String name) {
        if (this.parameters != null && this.parameters.size() > 0) {
            for (Param param : (List<Param>) this.parameters) {
                if (param.getName().equalsIgnoreCase(name)) {
                    return param.getValue();
                }
            }
        }

        return null;
    }

    /**
     * One entry of the parameter list, filled through plain setters with no validation.
     */
    public static class Param {
        private String file;
        private String name;
        private String value;
        private String perm;

        public String getFile() {
            return this.file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return this.value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getPerm() {
            return this.perm;
        }

        public void setPerm(String perm) {
            this.perm = perm;
        }
    }
}
