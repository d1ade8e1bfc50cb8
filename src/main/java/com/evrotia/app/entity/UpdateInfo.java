/*
 * Update notice parsed from JSON: version, download url and description come from "v", "u" and
 * "d", and enabled is the negation of "l". Every key is required, so the default of true on
 * enabled is always overwritten.
 */
package com.evrotia.app.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {

    private String version;
    private String url;
    private String description;
    private boolean enabled = true;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public UpdateInfo(JSONObject json) throws JSONException {
        version = json.getString("v");
        url = json.getString("u");
        description = json.getString("d");
        enabled = !json.getBoolean("l");
    }

}
