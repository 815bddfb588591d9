/*
 * Fetches current air quality and multi-day air quality forecasts from a remote weather API and
 * turns the compact line-based reply into bean objects for a listener. Each fetch first runs
 * checkLicence from the base class, then builds a parameter map, signs it with addSignature and
 * sends it through the shared HttpClient. The reply's first line is taken as the status code.
 * Later lines are recognised by a leading tag and decoded as fields that each carry a two-digit
 * hex length. The coordinate variants resolve the device position, look up a location id from it
 * and then call the plain fetch with that id.
 */
package interfaces.heweather.com.interfacesmodule.request;

import android.content.Context;
import android.text.TextUtils;

import interfaces.heweather.com.interfacesmodule.bean.Basic;
import interfaces.heweather.com.interfacesmodule.bean.Refer;
import interfaces.heweather.com.interfacesmodule.bean.air.AirDailyBean;
import interfaces.heweather.com.interfacesmodule.bean.air.AirNowBean;
import interfaces.heweather.com.interfacesmodule.bean.base.Lang;
import interfaces.heweather.com.interfacesmodule.bean.geo.GeoBean;
import interfaces.heweather.com.interfacesmodule.utils.HttpClient;
import interfaces.heweather.com.interfacesmodule.utils.LocationHelper;
import interfaces.heweather.com.interfacesmodule.constants.ApiUrls;
import interfaces.heweather.com.interfacesmodule.view.HeWeather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the Context passed to the base constructor. The coordinate variants hand it to
 * LocationHelper and to the geo lookup.
 */
public class AirWeatherRequest extends BaseRequest {

    public AirWeatherRequest(Context context) {
        super(context);
    }

    /**
     * 获取空气质量实况
     */
    public void getAirNow(final String location, final Lang lang,
                          final HeWeather.OnResultAirNowListener listener) {
        // The request is built inside the licence callback, so it is only sent once checkLicence
        // has finished. That callback also fires when the licence call fails, so the air request
        // still goes out.
        checkLicence(new LicenceCallback(){
            @Override
            public void onFinished() {
                Map<String, String> params = new HashMap<>();
                params.put("location",location);
                // lang must not be null, because its code is read here without a check.
                params.put("lang", lang.getCode());
                params.put("gzip","y");
                // Signing must stay the last change to params. addSignature adds username and t
                // and computes sign over the map as it stands, so anything put afterwards would
                // not be covered by the signature.
                addSignature(params);

                HttpClient.getInstance().request(ApiUrls.baseUrl + "air/now", params, new ResultCallback<String>() {
                    @Override
                    public void onError(Throwable ex) {
                        // With a null listener the error is dropped silently. Every listener call
                        // in this class is guarded the same way.
                        if (listener != null) {
                            listener.onError(ex);
                        }
                    }

                    @Override
                    public void onSuccess(List<String> result) {
                        // Only the first string of the result list is decoded; any further
                        // elements are ignored.
                        if (result != null && result.size() > 0) {
                            String[] str = result.get(0).split("\n");
                            AirNowBean airNowBean = new AirNowBean();
                            Basic basic = new Basic();
                            List<String> sourceList = new ArrayList<>();
                            List<String> licenseList = new ArrayList<>();
                            AirNowBean.NowBean airNow = new AirNowBean.NowBean();
                            List<AirNowBean.AirNowStationBean> airNowStationList = new ArrayList<>();
                            // Each line is tested against every tag in turn, including the first
                            // line, which also becomes the status code.
                            for (int i = 0; i < str.length; i++) {
                                String tmp = str[i];
                                if (i == 0) {
                                    airNowBean.setCode(tmp);//status
                                }
                                // Source and licence lines hold pipe-separated entries, which are
                                // appended in the order they arrive.
                                if (tmp.startsWith("RS")) {
                                    tmp = tmp.substring("RS".length());
                                    sourceList.addAll(Arrays.asList(tmp.split("\\|")));
                                }
                                // If the previous check matched, tmp has already lost its RS tag,
                                // so every later check in this iteration sees the stripped
                                // remainder. Reordering or adding tags changes which text each
                                // check tests.
                                if (tmp.startsWith("RL")) {
                                    tmp = tmp.substring("RL".length());
                                    licenseList.addAll(Arrays.asList(tmp.split("\\|")));
                                }
                                // Basic lines hold two length-prefixed fields, the update time and
                                // then the link, read in that fixed order.
                                if (tmp.startsWith("B")) {
                                    tmp = tmp.substring("B".length());
                                    for (int j = 0; j < 2; j++) {
                                        String value = "";
                                        // Once the line is used up, the remainder is replaced by
                                        // "00", which is a zero length. Fields missing at the end
                                        // of the line therefore become null instead of throwing.
                                        if (TextUtils.isEmpty(tmp)) {
                                            tmp = "00";
                                        }
                                        // The first two characters give the field length in hex.
                                        // For "05hello03abc" the length is 0x05 = 5, value is
                                        // "hello", and the remainder becomes "03abc" for the next
                                        // field. A non-hex prefix, or a remainder shorter than its
                                        // declared length, throws out of onSuccess.
                                        int valueLength = Integer.valueOf(tmp.substring(0, 2), 16);
                                        if (valueLength > 0) {
                                            value = tmp.substring(2, 2 + valueLength);
                                        }
                                        // A zero-length field arrives as an empty string and is
                                        // stored as null, so no field decoded this way is ever set
                                        // to "".
                                        if (TextUtils.isEmpty(value)) {
                                            value = null;
                                        }
                                        // Advances past the two length digits and the value, so
                                        // the next field's length prefix starts at index 0.
                                        tmp = tmp.substring(2 + valueLength);
                                        switch (j) {
                                            case 0:
                                                basic.setUpdateTime(value); //气象台观测时间
                                                break;
                                            case 1:
                                                basic.setFxLink(value); //fxLink
                                                break;

                                        }
                                    }
                                }
                                // N lines come in two forms: NS carries the station list, and any
                                // other N line carries the city-level reading.
                                if (tmp.startsWith("N")) {

                                    if (tmp.startsWith("NS")) {
                                        tmp = tmp.substring("NS".length());
                                        // Stations are pipe-separated and each one gets its own
                                        // bean. If a station's text is empty, all of its fields
                                        // come out null.
                                        String[] stationList = tmp.split("\\|");
                                        for (int j = 0; j < stationList.length; j++) {
                                            AirNowBean.AirNowStationBean airNowStation = new AirNowBean.AirNowStationBean();
                                            tmp = stationList[j];
                                            // Each station has thirteen fields in this order:
                                            // pubTime, name, id, aqi, level, category, primary,
                                            // pm10, pm2p5, no2, so2, co, o3.
                                            for (int k = 0; k < 13; k++) {
                                                String value = "";
                                                if (TextUtils.isEmpty(tmp)) {
                                                    tmp = "00";
                                                }
                                                int valueLength = Integer.valueOf(tmp.substring(0, 2), 16);
                                                if (valueLength > 0) {
                                                    value = tmp.substring(2, 2 + valueLength);
                                                }
                                                if (TextUtils.isEmpty(value)) {
                                                    value = null;
                                                }
                                                tmp = tmp.substring(2 + valueLength);
                                                switch (k) {
                                                    case 0:
                                                        airNowStation.setPubTime(value); //pubTime
                                                        break;
                                                    case 1:
                                                        airNowStation.setName(value); //name
                                                        break;
                                                    case 2:
                                                        airNowStation.setId(value); //id
                                                        break;
                                                    case 3:
                                                        airNowStation.setAqi(value); //aqi
                                                        break;
                                                    case 4:
                                                        airNowStation.setLevel(value); //level
                                                        break;
                                                    case 5:
                                                        airNowStation.setCategory(value); //category
                                                        break;
                                                    case 6:
                                                        airNowStation.setPrimary(value); //primary
                                                        break;
                                                    case 7:
                                                        airNowStation.setPm10(value); //pm10
                                                        break;
                                                    case 8:
                                                        airNowStation.setPm2p5(value); //pm2p5
                                                        break;
                                                    case 9:
                                                        airNowStation.setNo2(value); //no2
                                                        break;
                                                    case 10:
                                                        airNowStation.setSo2(value); //so2
                                                        break;
                                                    case 11:
                                                        airNowStation.setCo(value); //co
                                                        break;
                                                    case 12:
                                                        airNowStation.setO3(value);
                                                        break;
                                                }
                                            }
                                            airNowStationList.add(airNowStation);
                                        }
                                    } else {
                                        // The city reading has eleven fields: the station layout
                                        // without name and id.
                                        tmp = tmp.substring("N".length());
                                        for (int j = 0; j < 11; j++) {
                                            String value = "";
                                            if (TextUtils.isEmpty(tmp)) {
                                                tmp = "00";
                                            }
                                            int valueLength = Integer.valueOf(tmp.substring(0, 2), 16);
                                            if (valueLength > 0) {
                                                value = tmp.substring(2, 2 + valueLength);
                                            }
                                            if (TextUtils.isEmpty(value)) {
                                                value = null;
                                            }
                                            tmp = tmp.substring(2 + valueLength);
                                            switch (j) {
                                                case 0:
                                                    airNow.setPubTime(value); //pubTime
                                                    break;
                                                case 1:
                                                    airNow.setAqi(value); //aqi
                                                    break;
                                                case 2:
                                                    airNow.setLevel(value); //level
                                                    break;
                                                case 3:
                                                    airNow.setCategory(value); //category
                                                    break;
                                                case 4:
                                                    airNow.setPrimary(value); //primary
                                                    break;
                                                case 5:
                                                    airNow.setPm10(value); //pm10
                                                    break;
                                                case 6:
                                                    airNow.setPm2p5(value); //pm2p5
                                                    break;
                                                case 7:
                                                    airNow.setNo2(value); //no2
                                                    break;
                                                case 8:
                                                    airNow.setSo2(value); //so2
                                                    break;
                                                case 9:
                                                    airNow.setCo(value); //co
                                                    break;
                                                case 10:
                                                    airNow.setO3(value);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Every part of the bean is set even when no matching line arrived.
                            // Callers then get empty lists and a Basic or NowBean with no fields
                            // set by this code, rather than null.
                            Refer refer = new Refer();
                            refer.setSourcesList(sourceList);
                            refer.setLicenseList(licenseList);

                            airNowBean.setNow(airNow);
                            airNowBean.setAirNowStationBean(airNowStationList);
                            airNowBean.setBasic(basic);
                            airNowBean.setRefer(refer);
                            if (listener != null) {
                                // A reply is passed on as a success whenever its first line is
                                // non-empty, whatever that status value is. An empty first line
                                // becomes an error.
                                if (!TextUtils.isEmpty(airNowBean.getCode())) {
                                    listener.onSuccess(airNowBean);
                                } else {
                                    listener.onError(new RuntimeException(" Forecast data is empty "));
                                }
                            }
                        } else if (listener != null) {
                            // A null or empty result list is reported with the same error as an
                            // empty status line.
                            listener.onError(new RuntimeException(" Forecast data is empty "));
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取空气质量实况按经纬度
     */
    public void getAirNowByCoordinates(final Lang lang,
                                       final HeWeather.OnResultAirNowListener listener) {
        // Coordinate variant: resolves the device position, turns it into a location id through
        // the geo lookup, then runs getAirNow with that id. Licence checking and parsing are
        // therefore shared with getAirNow.
        LocationHelper.getLocation(context, new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(double longitude, double latitude) {
                // Longitude comes before latitude; for example, longitude 116.4 and latitude 39.9
                // give "116.4,39.9".
                String coordinates = longitude + "," + latitude;
                HeWeather.getGeoCityLookup(context, coordinates, new HeWeather.OnResultGeoListener() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (listener != null) {
                            // Lookup errors are wrapped in a new Throwable, so the listener sees
                            // the original only as its cause.
                            listener.onError(new Throwable(throwable));
                        }
                    }

                    @Override
                    public void onSuccess(GeoBean geoBean) {
                        // Uses the id of the first lookup result. A lookup that returns no
                        // locations makes get(0) throw here.
                        String location = geoBean.getLocationBean().get(0).getId();
                        getAirNow(location, lang, listener);
                    }
                });
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onError(new Throwable(error));
                }
            }
        });
    }


    /**
     * 获取空气质量预报
     */
    public void getAirDaily(final String location, final Lang lang, final int dayType,
                            final HeWeather.OnResultAirDailyListener listener) {
        // Follows the same licence, signing and send sequence as getAirNow, for the daily
        // forecast.
        checkLicence(new LicenceCallback(){
            @Override
            public void onFinished() {
                Map<String, String> params = new HashMap<>();
                params.put("location", location);
                params.put("lang", lang.getCode());
                params.put("gzip", "y");
                addSignature(params);

                String url = ApiUrls.baseUrl + "air/3d";
                // dayType 5 selects the five-day endpoint. Every other value, including 3 or 0,
                // falls back to the three-day endpoint.
                if (dayType == 5) {
                    url = ApiUrls.baseUrl + "air/5d";
                }
                HttpClient.getInstance().request(url, params, new ResultCallback<String>() {
                    @Override
                    public void onError(Throwable ex) {
                        // Errors from the HTTP layer reach the listener unchanged, without
                        // wrapping.
                        if (listener != null) {
                            listener.onError(ex);
                        }
                    }

                    @Override
                    public void onSuccess(List<String> result) {
                        if (result != null && result.size() > 0) {
                            String str[] = result.get(0).split("\n");
                            AirDailyBean airDailyBean = new AirDailyBean();
                            Basic basic = new Basic();
                            List<String> sourceList = new ArrayList<>();
                            List<String> licenseList = new ArrayList<>();
                            List<AirDailyBean.DailyBean> dailyBeanList = new ArrayList<>();

                            // Lines are decoded as in getAirNow, with F lines in place of the N
                            // lines.
                            for (int i = 0; i < str.length; i++) {
                                String tmp = str[i];
                                if (i == 0) {
                                    airDailyBean.setCode(tmp);//status
                                }
                                if (tmp.startsWith("RS")) {
                                    tmp = tmp.substring("RS".length());
                                    sourceList.addAll(Arrays.asList(tmp.split("\\|")));
                                }
                                if (tmp.startsWith("RL")) {
                                    tmp = tmp.substring("RL".length());
                                    licenseList.addAll(Arrays.asList(tmp.split("\\|")));
                                }
                                if (tmp.startsWith("B")) {
                                    tmp = tmp.substring("B".length());
                                    for (int j = 0; j < 2; j++) {
                                        String value = "";
                                        if (TextUtils.isEmpty(tmp)) {
                                            tmp = "00";
                                        }
                                        int valueLength = Integer.valueOf(tmp.substring(0, 2), 16);
                                        if (valueLength > 0) {
                                            value = tmp.substring(2, 2 + valueLength);
                                        }
                                        if (TextUtils.isEmpty(value)) {
                                            value = null;
                                        }
                                        tmp = tmp.substring(2 + valueLength);
                                        switch (j) {
                                            case 0:
                                                basic.setUpdateTime(value); //气象台观测时间
                                                break;
                                            case 1:
                                                basic.setFxLink(value); //fxLink
                                                break;

                                        }
                                    }
                                }

                                // F lines hold one pipe-separated entry per forecast day, and each
                                // entry becomes a DailyBean in arrival order.
                                if (tmp.startsWith("F")) {
                                    tmp = tmp.substring("F".length());
                                    String dailyList[] = tmp.split("\\|");

                                    for (int k = 0; k < dailyList.length; k++) {
                                        AirDailyBean.DailyBean dailyBean = new AirDailyBean.DailyBean();
                                        tmp = dailyList[k];
                                        // Each day has five fields: fxDate, aqi, level, category
                                        // and primary. As elsewhere, fields missing at the end of
                                        // an entry become null.
                                        for (int m = 0; m < 5; m++) {
                                            String value = "";
                                            if (TextUtils.isEmpty(tmp)) {
                                                tmp = "00";
                                            }
                                            int valueLength = Integer.valueOf(tmp.substring(0, 2), 16);
                                            if (valueLength > 0) {
                                                value = tmp.substring(2, 2 + valueLength);
                                            }
                                            if (TextUtils.isEmpty(value)) {
                                                value = null;
                                            }
                                            tmp = tmp.substring(2 + valueLength);
                                            switch (m) {
                                                case 0:
                                                    dailyBean.setFxDate(value);
                                                    break;
                                                case 1:
                                                    dailyBean.setAqi(value); //aqi
                                                    break;
                                                case 2:
                                                    dailyBean.setLevel(value); //level
                                                    break;
                                                case 3:
                                                    dailyBean.setCategory(value); //category
                                                    break;
                                                case 4:
                                                    dailyBean.setPrimary(value); //primary
                                                    break;
                                            }
                                        }
                                        dailyBeanList.add(dailyBean);
                                    }
                                }
                            }
                            Refer refer = new Refer();
                            refer.setSourcesList(sourceList);
                            refer.setLicenseList(licenseList);

                            // The forecast list is set even if no F line arrived, in which case it
                            // is empty.
                            airDailyBean.setAirDaily(dailyBeanList);
                            airDailyBean.setBasic(basic);
                            airDailyBean.setRefer(refer);

                            if (listener != null) {
                                // As in getAirNow, success rests only on a non-empty first line.
                                if (!TextUtils.isEmpty(airDailyBean.getCode())) {
                                    listener.onSuccess(airDailyBean);
                                } else {
                                    listener.onError(new RuntimeException(" Forecast data is empty "));
                                }
                            }
                        } else if (listener != null) {
                            listener.onError(new RuntimeException(" Forecast data is empty "));
                        }
                    }
                });
            }
        });
    }


    /**
     * 获取空气质量预报 按指定的位置
     */
    public void getAirDailyForLocation(String location, Lang lang, int dayType, HeWeather.OnResultAirDailyListener listener) {
        // Passes straight through to getAirDaily with the same arguments.
        getAirDaily(location, lang, dayType, listener);
    }

    /**
     * 获取空气质量预报 按当前位置的经纬度
     */
    public void getAirDailyByCoordinates(final Lang lang, final int dayType, final HeWeather.OnResultAirDailyListener listener) {
        // Uses the same position-to-id chain as getAirNowByCoordinates, ending in getAirDaily with
        // the caller's dayType.
        LocationHelper.getLocation(context, new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(double longitude, double latitude) {
                String coordinates = longitude + "," + latitude;
                HeWeather.getGeoCityLookup(context, coordinates, new HeWeather.OnResultGeoListener() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (listener != null) {
                            listener.onError(new Throwable(throwable));
                        }
                    }

                    @Override
                    public void onSuccess(GeoBean geoBean) {
                        String location = geoBean.getLocationBean().get(0).getId();
                        getAirDaily(location, lang, dayType, listener);
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Location failures arrive as a message string and are wrapped in a Throwable for
                // the listener.
                if (listener != null) {
                    listener.onError(new Throwable(error));
                }
            }
        });
    }

}
