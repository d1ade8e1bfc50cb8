/*
 * Holds one site entry read from JSON: its id, name, intro, URL and logo.
 */
package com.evrotia.app.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSite {
    
    private String url;
    
    private int siteId ;
    
    private String name ;
    
    private String intro ;
    
    private String logo ;

    public String getUrl() {
        return url;
    }

    /**
     * Every key is read with get, so a missing "_id", "name", "intro", "url" or "logo" throws
     * JSONException instead of defaulting.
     */
    public WebSite(JSONObject j)throws JSONException  {
        this.siteId = j.getInt("_id") ;
        this.name = j.getString("name") ;
        this.intro = j.getString("intro") ;
        this.url = j.getString("url") ;
        this.logo = j.getString("logo") ;
    }
    
    
    
    public String getLogo() {
        return logo;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }
    
    
    
    
}
