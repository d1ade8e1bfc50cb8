/*
 * Holds one WEATHER row in memory: a nullable id key and the city, date, introduction and
 * temperature of one forecast day, each of which may be null. WeatherDao copies the fields to and
 * from their columns.
 */
package com.evrotia.app.db;

import java.util.Date;

/**
 * Entity stored by WeatherDao: one day of the saved forecast of a city.
 */
public class Weather {
    private Long id;
    private String city;
    /**
     * WeatherDao stores this as its millisecond time in an INTEGER column, so it comes back to the
     * millisecond.
     */
    private Date date;
    private String introduction;
    private String temperature;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}
