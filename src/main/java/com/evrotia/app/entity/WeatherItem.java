/*
 * One forecast entry: temperature and status text, plus large and small icon resource ids chosen
 * from keywords in the status and from the current hour. Both constructors fill the text fields
 * and then call updateIcons, so the icons reflect the time of construction unless updateIcons is
 * called again.
 */
package com.evrotia.app.entity;

import com.evrotia.app.db.Weather;
import com.evrotia.app.news.R;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherItem {

    public String getStatus() {
        return status;
    }

    public String getTemperature() {
        return temperature;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    private int largeIcon;
    private int smallIcon;
    private String temperature;
    private String status;

    public WeatherItem(Weather weather) {
        temperature = weather.getTemperature();
        status = weather.getIntroduction();
        updateIcons(status);
    }

    public WeatherItem(JSONObject json) throws JSONException {
        temperature = json.getString("te");
        status = json.getString("s");
        updateIcons(status);
    }

    private final String sunnyText = "晴";
    private final String rainText = "雨";
    private final String snowText = "雪";
    private final String cloudyText = "云";

    /**
     * Checks run in order and the first keyword found wins, so a status containing both the sunny
     * and rain keywords gets sun icons. Night variants exist only for sunny and cloudy, and a
     * status with none of the keywords gets fog icons. A null status throws NullPointerException.
     */
    public void updateIcons(String status) {

        boolean isNight = isNightTime();

        if (status.contains(sunnyText)) {
            largeIcon = isNight ? R.drawable.sun_night_large : R.drawable.sun_large;
            smallIcon = isNight ? R.drawable.sun_night_small : R.drawable.sun_small;
        }
        else if (status.contains(rainText)) {
            largeIcon = R.drawable.rain_large;
            smallIcon = R.drawable.rain_small;
        }
        else if (status.contains(cloudyText)) {
            largeIcon = isNight ? R.drawable.cloudy_ngiht_large : R.drawable.cloudy_day_large;
            smallIcon = isNight ? R.drawable.cloudy_ngiht_small : R.drawable.cloudy_day_small;
        }
        else if (status.contains(snowText)) {
            largeIcon = R.drawable.snow_large;
            smallIcon = R.drawable.snow_small;
        }
        else {
            largeIcon = R.drawable.fog_large;
            smallIcon = R.drawable.fog_small;
        }
    }

    public static boolean isNightTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 18 through 23 and 0 through 5 count as night, so hour 5 is night while hours 6 and
        // 17 are day.
        return hour >= 18 || (hour >= 0 && hour <= 5);
    }

}
