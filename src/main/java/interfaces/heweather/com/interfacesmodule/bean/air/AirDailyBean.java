/*
 * Carries an air-quality forecast reply: a status code, one DailyBean per forecast day, and the
 * shared Basic and Refer parts. Values are plain strings held as set, with no parsing. The list
 * keeps the reply's order, so in the five-day test the last day is read at index 4.
 */
package interfaces.heweather.com.interfacesmodule.bean.air;

import interfaces.heweather.com.interfacesmodule.bean.Basic;
import interfaces.heweather.com.interfacesmodule.bean.Refer;

import java.util.List;

/**
 * @description 空气质量预报
 */
public class AirDailyBean {

    private String code;
    private List<DailyBean> airDaily;
    private Basic basic;
    private Refer refer;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<DailyBean> getAirDaily() {
        return airDaily;
    }

    public void setAirDaily(List<DailyBean> airDaily) {
        this.airDaily = airDaily;
    }

    public Basic getBasic() {
        return basic;
    }

    public void setBasic(Basic basic) {
        this.basic = basic;
    }

    public Refer getRefer() {
        return refer;
    }

    public void setRefer(Refer refer) {
        this.refer = refer;
    }

    /**
     * One forecast day holds its date, AQI, level, category and primary pollutant, all as text, so
     * an AQI of "45" stays the string "45" and is never turned into a number.
     */
    public static class DailyBean {
        private String fxDate;
        private String aqi;
        private String level;
        private String category;
        private String primary;

        public String getFxDate() {
            return fxDate;
        }

        public void setFxDate(String fxDate) {
            this.fxDate = fxDate;
        }

        public String getAqi() {
            return aqi;
        }

        public void setAqi(String aqi) {
            this.aqi = aqi;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getPrimary() {
            return primary;
        }

        public void setPrimary(String primary) {
            this.primary = primary;
        }
    }
}
