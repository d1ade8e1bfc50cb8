/*
 * Holds one row of the LAST_UPDATE table: a nullable key and a timestamp that LastUpdateDao stores
 * as milliseconds in an INTEGER column.
 */
package com.evrotia.app.db;

import java.util.Date;

/**
 * Entity mapped to table LAST_UPDATE.
 */
public class LastUpdate {

    private Long id;
    private Date time;

    public LastUpdate() {
    }

    public LastUpdate(Long id, Date time) {
        this.id = id;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

}
