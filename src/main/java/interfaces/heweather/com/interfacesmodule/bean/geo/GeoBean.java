/*
 * Holds a city lookup reply parsed from JSON: a status code and the matching locations, each with
 * id, name, latitude and longitude as strings. It has only getters, and Gson writes the private
 * fields directly.
 */
package interfaces.heweather.com.interfacesmodule.bean.geo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @description 城市搜索结果, filled by Gson
 */
public class GeoBean {

    private String code;
    /**
     * The JSON array is named "location", so this annotation binds it to the differently named
     * field; without it the list would stay null.
     */
    @SerializedName("location")
    private List<LocationBean> locationBean;

    public String getCode() {
        return code;
    }

    public List<LocationBean> getLocationBean() {
        return locationBean;
    }

    public static class LocationBean {
        private String id;
        private String name;
        private String lat;
        private String lon;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }
    }
}
