/*
 * Shows today's weather and three forecast days for the city stored in settings. initListener
 * builds the listener that fills the views and then calls loadWeather. That goes to fetchWeather,
 * which uses the cached Weather rows when there are four of them, they are fresh, and they match
 * the city. Otherwise requestWeather fetches JSON, replaces the stored rows and calls the
 * listener. The static requesting flag is shared by every instance and by outside callers of
 * fetchWeather, so only one request runs at a time. Night mode sets its own background and blocks
 * the weather-based one.
 */
package com.evrotia.app.news;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evrotia.app.common.NewsApplicationBase;
import com.evrotia.app.data.AppHelper;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.ViewUtils;
import com.evrotia.app.db.DaoSession;
import com.evrotia.app.db.Weather;
import com.evrotia.app.entity.ContextSettingsManager;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.entity.WeatherForecast;
import com.evrotia.app.entity.WeatherItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends BaseNewsActivity {
    /**
     * Parses the forecast date string in year/month/day form before it is stored. Being static, it
     * is shared by all callers.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    
    // Prevents a second request while one is still running
    private static boolean requesting = false;
    
    /**
     * Set only by onNightModeChanged. While it is true, updateBackground leaves the current
     * background alone.
     */
    private boolean isNightMode = false;
    
    WeatherListener weatherListener;
    View container;
    ProgressBar progressBar;
    TextView weatherText;
    TextView temperatureText;
    TextView cityText;
    ImageView weatherIcon;
    View forecastContainer;
    View thirdDayContainer;
    TextView firstDayIntroduce;
    TextView firstDayTemperature;
    TextView secondDayIntroduce; 
    TextView secondDayTemperature; 
    ImageView secondDayIcon;
    TextView thirdDayIntroduce;
    TextView thirdDayTemperature;
    TextView updateTimeText;
    
    void onBack() {
        finish();
    }
    
    void openCitySelect() {
        Intent intent = new Intent(this, CitySelectActivity_.class);
        startActivity(intent); 
    }
    
    void refresh() {
        ContextSettingsManager setting = SettingsManager.getInstance(getApplicationContext());
        String city = setting.getCity();
        showProgress();
        // Goes straight to the network and skips the cache check that fetchWeather does.
        requestWeather(city, this, weatherListener, setting);
    }
    
    void initListener() {
    	weatherListener = new WeatherListener() {
            @Override
            public void onWeatherLoaded(WeatherForecast weatherList) {
                hideProgress();
	            // Four items are needed: index 0 is today and indexes 1 to 3 are the forecast days
	            // that showForecast reads. Any other result shows an error toast.
	            if (weatherList != null && weatherList.getItems().size() >= 4) {
	                showViews();
	                updateTimeText.setText(buildUpdateText(weatherList));
	                updateBackground(weatherList);
	                showToday(weatherList);
	                showForecast(weatherList, firstDayTemperature, firstDayIntroduce, 1);
	                showForecast(weatherList, secondDayTemperature, secondDayIntroduce, 2);
	                showForecast(weatherList, thirdDayTemperature, thirdDayIntroduce, 3);	                
	            } else {
	                Toast.makeText(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
	            }
            }
        };
    	
    	// The listener must exist before loadWeather runs, because a valid cache calls it at once,
    	// in the same call.
    	setDefaultBackground();
    	showProgress();
        loadWeather();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Requests again when the stored city no longer starts with the displayed city, for
        // example after a return from city selection. Before any data is shown, the text is empty
        // and startsWith("") is true, so no request is made here.
        if (!getCity().startsWith(cityText.getText().toString())) {
            showProgress();
            requestWeather(getCity(), this, weatherListener, SettingsManager.getInstance(getApplicationContext()));
        }
    }
    
    private void showToday(WeatherForecast weatherList) {
        WeatherItem today = weatherList.getItems().get(0);
        // The item's temperature value goes into weatherText, and its status goes into
        // temperatureText.
        weatherText.setText(today.getTemperature());
        temperatureText.setText(today.getStatus());
        cityText.setText(weatherList.getCity());
        weatherIcon.setImageResource(today.getLargeIcon());
        
    }
    
    private void showForecast(WeatherForecast weatherList, TextView temperatureText, TextView introduceText, int i) {
        WeatherItem item = weatherList.getItems().get(i);
        // Shows only the part of the status before the first "~". For example, "18~26" shows "18".
        temperatureText.setText(item.getStatus().split("~")[0]);
        temperatureText.setCompoundDrawablesWithIntrinsicBounds(0, item.getSmallIcon(), 0, 0);

        // Builds the label from the weekday name, a space and the item's temperature value.
        introduceText.setText(new StringBuilder().append(weekdayName(i))
            .append(" ").append(item.getTemperature()).toString());

    }
    
    private void showViews() {
        weatherText.setVisibility(View.VISIBLE);
        temperatureText.setVisibility(View.VISIBLE);
        cityText.setVisibility(View.VISIBLE);
        weatherIcon.setVisibility(View.VISIBLE);
        secondDayIcon.setVisibility(View.VISIBLE);
        forecastContainer.setVisibility(View.VISIBLE);
        updateTimeText.setVisibility(View.VISIBLE);
        thirdDayContainer.setVisibility(View.VISIBLE);
        
        firstDayIntroduce.setVisibility(View.VISIBLE);
        firstDayTemperature.setVisibility(View.VISIBLE);
        secondDayIntroduce.setVisibility(View.VISIBLE);
        secondDayTemperature.setVisibility(View.VISIBLE);
        thirdDayIntroduce.setVisibility(View.VISIBLE);
        thirdDayTemperature.setVisibility(View.VISIBLE);
        
    }
    
    private String buildUpdateText(WeatherForecast weatherList) {
        return new StringBuilder().append("示例天气：更新于")
           .append(weatherList.getDate())
           .append(" ").append(weekdayName(0)).toString();
    }

    /**
     * Gives the Chinese weekday name for today plus offset days. For example, if today is Friday,
     * an offset of 2 gives Sunday, "周日". The default branch covers Saturday.
     */
    private String weekdayName(int offset) {
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        // Offsets of zero or less leave the date at today.
        if (offset > 0) {
            calendar.add(Calendar.DATE, offset);
        }
        String result = "周";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY:
            result += "日";
            break;
        case Calendar.MONDAY:
            result += "一";
            break;
        case Calendar.TUESDAY:
            result += "二";
            break;
        case Calendar.WEDNESDAY:
            result += "三";
            break;
        case Calendar.THURSDAY:
            result += "四";
            break;
            
        case Calendar.FRIDAY:
            result += "五";
            break;
            
        default:
            result += "六";
            break;
        }
        
        return result;
    }
    
    void loadWeather() {
        fetchWeather(this, weatherListener);
    }
        
    /**
     * The listener is called either right away, from the cache, or later, from the request
     * callback.
     */
    public static void fetchWeather(Context context, WeatherListener weatherListener) {
        ContextSettingsManager setting = SettingsManager
            .getInstance(context.getApplicationContext());
        String city = setting.getCity();
        
        List<Weather> weathers = loadFromDatabase(context);
        
        if (!needsRefresh(weathers, city)) {
            WeatherForecast weatherList = new WeatherForecast(city, weathers);
            weatherListener.onWeatherLoaded(weatherList);
        } else {
            requestWeather(city, context, weatherListener, setting);
        }
    }

    private String getCity() {
        ContextSettingsManager setting = SettingsManager
            .getInstance(getApplicationContext());
        return setting.getCity();
    }
        
    private static void requestWeather(final String city, final Context context, 
    		final WeatherListener weatherListener, final ContextSettingsManager setting) {
    	// While a request is running, this call does nothing and the listener is not called.
    	if (!requesting) {
	    	CombiningRequestBuilder builder = new CombiningRequestBuilder(context);
	    	requesting = true;
	        builder.load(
	            "http://api.example/Interface/IWeather.ashx?c="  + ("null".equals(city) ? "" : city),
	            JSONObject.class,
	            new AjaxCallback<JSONObject>() {
	                @Override
	                public void callback(String url, JSONObject result, AjaxStatus status) {
	            		// Cleared before the result is handled, so every outcome allows the next
	            		// request.
	            		requesting = false;
	                    if (result != null) {
	                        try {
	                            WeatherForecast weatherList = new WeatherForecast(result);
	                            // When no city was set, the city returned by the server is stored,
	                            // and later cache checks compare against it.
	                            if (TextUtils.isEmpty(city) || "null".equals(city)) {
	                                setting.setCity(weatherList.getCity());
	                            }
	                            // The cache is updated before the listener runs.
	                            saveToDatabase(context, weatherList);
	                            weatherListener.onWeatherLoaded(weatherList);
	                        } catch (JSONException e) {
	                            // A JSON error is logged and a date parse error is reported
	                            // through ACRA. Both pass null to the listener.
	                            Log.e("Weather", e.getMessage());
	                            weatherListener.onWeatherLoaded(null);
	                        } catch (ParseException e) {
	                            ACRA.getErrorReporter().handleException(e);
	                            weatherListener.onWeatherLoaded(null);
	                        }
	                    } else {
	                        weatherListener.onWeatherLoaded(null);
	                    }
	                }
		});
    	}
    }

    private static List<Weather> loadFromDatabase(Context context) {
        DaoSession session = NewsApplicationBase.getDaoSessionFrom(context);
        return session.loadAll(Weather.class);
    }

    private static void saveToDatabase(Context context, WeatherForecast weatherList) throws ParseException {
        DaoSession session = NewsApplicationBase.getDaoSessionFrom(context);
        // The table keeps only the latest forecast, and every row gets the same forecast date and
        // city. The date is parsed inside the loop, so a bad date throws on the first item, after
        // the delete, and leaves the table empty.
        session.deleteAll(Weather.class);
        // insert entities
        for (int i = 0; i < weatherList.getItems().size(); i++) {
            WeatherItem item = weatherList.getItems().get(i);
            Weather weather = new Weather();
            weather.setDate(dateFormat.parse(weatherList.getDate()));
            weather.setIntroduction(item.getStatus());
            weather.setCity(weatherList.getCity());
            weather.setTemperature(item.getTemperature());
            session.insert(weather);
        }
    }

    // Cached data is considered stale one hour after its date
    private static boolean isExpired(List<Weather> weathers) {
        // No rows counts as expired.
        if (weathers == null || weathers.size() == 0) {
            return true;
        }
        
        Date now = new Date();
        // Uses the first row's date plus one hour. The date is parsed from a day-only format, so
        // it is midnight, and the rows go stale at 01:00 that day.
        return now.after(new Date(weathers.get(0).getDate().getTime() + 3600 * 1000));
    }

    private static boolean needsRefresh(List<Weather> weathers, String city) {
        // Exactly four rows are required, matching what the listener needs. The city check uses
        // startsWith, so a stored "AB" matches a setting of "A".
        return weathers == null 
            || weathers.size() != 4 
            || isExpired(weathers) 
            || !weathers.get(0).getCity().startsWith(city);
    }
    
    public interface WeatherListener {
        public void onWeatherLoaded(WeatherForecast weatherList);
    }
    
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }
    
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
    
    private void setDefaultBackground() {
    	if (WeatherItem.isNightTime()) {
    		setBackground(R.drawable.night_bg);
    	} else {
    		setBackground(R.drawable.sun_bg);
    	}
    }
    
    /**
     * Order of precedence: night mode keeps its background, then rain in today's status, then
     * night time, and otherwise the sun background.
     */
    private void updateBackground(WeatherForecast weatherList) {
        if (isNightMode) {
            return;
        }
        
        WeatherItem today = weatherList.getItems().get(0);
        if (today.getStatus().contains("雨")) {
        	setBackground(R.drawable.rain_bg);
        	return;
        }
        if (WeatherItem.isNightTime()) {
        	setBackground(R.drawable.night_bg);
        	return;
        } 
        
    	setBackground(R.drawable.sun_bg);
    }
    
    private void setBackground(int id) {
        ViewUtils.setBackgroundResource(this, container, id);
    }
    
    @Override
    public void finish() {
        super.finish();
        // A slide transition is applied after every finish.
        AppHelper.pushRight(this);
    }
    
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // A slide transition is applied after every activity start.
        AppHelper.pushLeft(this);
    }
    
    @Override
    public void onNightModeChanged(boolean night) {
        super.onNightModeChanged(night);
        // Night mode shows its own background. Leaving it brings back the time-based default, not
        // the weather-based background.
        if (night) {
        	isNightMode = true;
            setBackground(R.drawable.weather_night);
        } else {
        	isNightMode = false;
        	setDefaultBackground();
        }
        
    }
}
