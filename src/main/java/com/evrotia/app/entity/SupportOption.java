/*
 * Mutable pair of a label and a supported flag, which are null and false until set.
 */
package com.evrotia.app.entity;

public class SupportOption {

    private boolean supported;
    private String label;

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
