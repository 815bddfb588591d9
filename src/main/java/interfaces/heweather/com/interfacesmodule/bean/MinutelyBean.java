/*
 * Carries a minute-level precipitation reply: a status code, a summary text, a list of timed
 * entries, and the shared Basic and Refer parts. Every value is kept as a String exactly as set,
 * with no parsing or validation, so any field may be null, the list included.
 */
package interfaces.heweather.com.interfacesmodule.bean;

import java.util.List;

/**
 * @description 分钟级降水
 */
public class MinutelyBean {

    private String code;
    private String summary;
    private List<Minutely> minutelyList;
    private Basic basic;
    private Refer refer;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<Minutely> getMinutelyList() {
        return minutelyList;
    }

    public void setMinutelyList(List<Minutely> minutelyList) {
        this.minutelyList = minutelyList;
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
     * One entry of the list holds the forecast time, the precipitation amount and the
     * precipitation type, all as text; the tests read an amount such as "0.12" and a type such as
     * "snow".
     */
    public static class Minutely {
        private String fxTime;
        private String precip;
        private String type;

        public String getFxTime() {
            return fxTime;
        }

        public void setFxTime(String fxTime) {
            this.fxTime = fxTime;
        }

        public String getPrecip() {
            return precip;
        }

        public void setPrecip(String precip) {
            this.precip = precip;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
