/*
 * A city's forecast as a list of WeatherItem entries, one per source entry in source order, built
 * either from stored Weather rows or from a JSON payload.
 */
package com.evrotia.app.entity;

import com.evrotia.app.db.Weather;
import com.evrotia.app.news.WeatherActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecast {

    private String updateTime = "";
    private String city = "";
    private String date = "";

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }

    private List<WeatherItem> items = new ArrayList<WeatherItem>(4);

    public List<WeatherItem> getItems() {
        return items;
    }

    public WeatherForecast(String city, List<Weather> weathers) {

        this.city = city;

        // Requires a non-empty list. The first row's date, formatted by
        // WeatherActivity.dateFormat, becomes both the date and the update time; an empty list
        // throws IndexOutOfBoundsException.
        date = WeatherActivity.dateFormat.format(weathers.get(0).getDate());
        updateTime = date;

        for (int i = 0; i < weathers.size(); i++) {
            Weather weather = weathers.get(i);
            
            WeatherItem item = new WeatherItem(weather);
            items.add(item);
        }
    }

    public WeatherForecast(JSONObject json) throws JSONException {
        city = json.getString("c");
        date = json.getString("ti");
        updateTime = json.getString("ut");

        // Each object in the "d" array becomes one item, while "c", "ti" and "ut" are stored as
        // given.
        JSONArray forecastArray = json.getJSONArray("d");

        for (int i = 0; i < forecastArray.length(); i++) {
            JSONObject weatherJson = forecastArray.getJSONObject(i);
            WeatherItem item = new WeatherItem(weatherJson);
            items.add(item);
        }
    }
}
