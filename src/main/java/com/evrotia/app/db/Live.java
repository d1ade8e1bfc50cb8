/*
 * Holds one row of the LIVE table as mapped by LiveDao, with boxed fields so each column can be
 * null. Fields are set through the full constructor; only id and shouldNote have setters, which is
 * why LiveDao's in-place refresh updates just those two.
 */
package com.evrotia.app.db;

import java.util.Date;

/**
 * Entity mapped to table LIVE.
 */
public class Live {

    private Long id;
    private String title;
    private String anchor;
    /**
     * Stored by LiveDao as epoch milliseconds; null when the column is NULL.
     */
    private Date startTime;
    private Date endTime;
    private String imageUrl;
    private Integer templateId;
    /**
     * Stored as 1 or 0, and any nonzero stored value reads back as true.
     */
    private Boolean hasAudio;
    private String part;
    private String teams;
    private Boolean shouldNote;

    public Live() {
    }

    public Live(Long id, String title, String anchor, Date startTime, Date endTime, String imageUrl, Integer templateId, Boolean hasAudio, String part, String teams, Boolean shouldNote) {
        this.id = id;
        this.title = title;
        this.anchor = anchor;
        this.startTime = startTime;
        this.endTime = endTime;
        this.imageUrl = imageUrl;
        this.templateId = templateId;
        this.hasAudio = hasAudio;
        this.part = part;
        this.teams = teams;
        this.shouldNote = shouldNote;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getAnchor() {
        return anchor;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public Boolean getHasAudio() {
        return hasAudio;
    }

    public String getPart() {
        return part;
    }

    public String getTeams() {
        return teams;
    }

    public Boolean getShouldNote() {
        return shouldNote;
    }

    public void setShouldNote(Boolean shouldNote) {
        this.shouldNote = shouldNote;
    }

}
