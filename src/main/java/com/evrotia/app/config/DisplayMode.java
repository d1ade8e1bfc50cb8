package com.evrotia.app.config;

/**
 * Article text size. The stored value is also the row of the choice in the settings dialog.
 */
public enum DisplayMode {
    LOW(0), NORMAL(1), HIGH(2);

    private final int value;

    DisplayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getIndex() {
        return value;
    }
}
