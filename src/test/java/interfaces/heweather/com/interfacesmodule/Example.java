/*
 * Sends four requests to a local stub server as a manual demo: air quality now for two locations,
 * a five-day air forecast and minute-level precipitation, printing one line per answer. Every
 * listener calls answer, which counts replies. The test then pumps the Robolectric main looper
 * until four answers arrive or about ten seconds pass, since results are delivered there. Nothing
 * is asserted, so a failure shows up only as a printed "failed" line.
 */
package interfaces.heweather.com.interfacesmodule;

import android.content.Context;
import android.os.Looper;

import interfaces.heweather.com.interfacesmodule.bean.MinutelyBean;
import interfaces.heweather.com.interfacesmodule.bean.air.AirDailyBean;
import interfaces.heweather.com.interfacesmodule.bean.air.AirNowBean;
import interfaces.heweather.com.interfacesmodule.bean.base.Lang;
import interfaces.heweather.com.interfacesmodule.constants.ApiUrls;
import interfaces.heweather.com.interfacesmodule.request.AirWeatherRequest;
import interfaces.heweather.com.interfacesmodule.request.MinutelyRequest;
import interfaces.heweather.com.interfacesmodule.view.HeConfig;
import interfaces.heweather.com.interfacesmodule.view.HeWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's part, run on Robolectric as the Android host: start stubs/weather_server.py on port
 * 8080 with the key "example-key", then mvn -B -ntp test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Number of listener calls so far; the wait loop at the end stops once it reaches 4.
     */
    private int answers;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the account used for signing; the stub server is started with the same key.
        HeConfig.init("example-user", "example-key");
        // Overrides the shared static base URL before any request is built, so every request below
        // goes to the local stub.
        ApiUrls.baseUrl = "http://localhost:8080/v7/sdk/";

        // One city name and one id, which give two of the four expected answers.
        for (String city : new String[]{"Beijing", "1002"}) {
            new AirWeatherRequest(context).getAirNow(city, Lang.EN, new HeWeather.OnResultAirNowListener() {
                @Override
                public void onError(Throwable throwable) {
                    answer("air/now failed: " + throwable);
                }

                @Override
                public void onSuccess(AirNowBean bean) {
                    StringBuilder text = new StringBuilder("air/now " + bean.getCode() + ": AQI " + bean.getNow().getAqi()
                            + " " + bean.getNow().getCategory() + ", primary " + bean.getNow().getPrimary() + ", stations");
                    // Assumes the reply carries a station list; a null list would throw inside
                    // onSuccess.
                    for (AirNowBean.AirNowStationBean station : bean.getAirNowStationBean()) {
                        text.append(" ").append(station.getName()).append(" AQI ").append(station.getAqi());
                    }
                    answer(text.toString());
                }
            });
        }

        // A day count of 5 selects the five-day forecast path.
        new AirWeatherRequest(context).getAirDaily("Beijing", Lang.EN, 5, new HeWeather.OnResultAirDailyListener() {
            @Override
            public void onError(Throwable throwable) {
                answer("air/5d failed: " + throwable);
            }

            @Override
            public void onSuccess(AirDailyBean bean) {
                StringBuilder text = new StringBuilder("air/5d " + bean.getCode() + ":");
                for (AirDailyBean.DailyBean day : bean.getAirDaily()) {
                    text.append(" ").append(day.getFxDate()).append(" AQI ").append(day.getAqi()).append(" ").append(day.getCategory()).append(";");
                }
                answer(text.toString());
            }
        });

        // Coordinates are given as "lon,lat" text.
        new MinutelyRequest(context).getMinutely("121.47,31.23", Lang.EN, new HeWeather.OnResultMinutelyListener() {
            @Override
            public void onError(Throwable throwable) {
                answer("minutely/5m failed: " + throwable);
            }

            @Override
            public void onSuccess(MinutelyBean bean) {
                StringBuilder text = new StringBuilder("minutely/5m " + bean.getCode() + ": " + bean.getSummary() + ";");
                for (MinutelyBean.Minutely minutely : bean.getMinutelyList()) {
                    text.append(" ").append(minutely.getFxTime()).append(" ").append(minutely.getPrecip()).append(" ").append(minutely.getType());
                }
                answer(text.toString());
            }
        });

        // Up to 1000 rounds of idling plus a 10 ms sleep, about ten seconds. Each idle runs
        // callbacks posted to the main looper, and the loop ends early once all four have
        // answered.
        for (int i = 0; i < 1000 && answers < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Shared by every listener for both success and failure, so an error still counts toward the
     * four answers.
     */
    private void answer(String text) {
        System.out.println(text);
        answers++;
    }
}
