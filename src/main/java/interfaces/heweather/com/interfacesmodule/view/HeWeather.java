/*
 * Declares one result listener per reply type, each with onSuccess and onError, plus a static
 * entry point for city lookup. The lookup listener is called on the main looper, because
 * HttpClient posts its callbacks there.
 */
package interfaces.heweather.com.interfacesmodule.view;

import android.content.Context;

import interfaces.heweather.com.interfacesmodule.bean.MinutelyBean;
import interfaces.heweather.com.interfacesmodule.bean.air.AirDailyBean;
import interfaces.heweather.com.interfacesmodule.bean.air.AirNowBean;
import interfaces.heweather.com.interfacesmodule.bean.geo.GeoBean;
import interfaces.heweather.com.interfacesmodule.request.GeoRequest;

/**
 * @description 结果监听与城市搜索入口
 */
public class HeWeather {

    public interface OnResultAirNowListener {
        void onError(Throwable throwable);

        void onSuccess(AirNowBean airNowBean);
    }

    public interface OnResultAirDailyListener {
        void onError(Throwable throwable);

        void onSuccess(AirDailyBean airDailyBean);
    }

    public interface OnResultMinutelyListener {
        void onError(Throwable throwable);

        void onSuccess(MinutelyBean minutelyBean);
    }

    public interface OnResultGeoListener {
        void onError(Throwable throwable);

        void onSuccess(GeoBean geoBean);
    }

    /**
     * 城市搜索, location is a city id, a name or "lon,lat"
     */
    public static void getGeoCityLookup(Context context, String location, OnResultGeoListener listener) {
        // Builds a fresh GeoRequest with the caller's context for each lookup.
        new GeoRequest(context).getGeoCityLookup(location, listener);
    }
}
