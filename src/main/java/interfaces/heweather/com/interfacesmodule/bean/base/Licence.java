/*
 * Holds status, licence text and time from a reply. It has no setters, so the fields stay null
 * unless filled by deserialization.
 */
package interfaces.heweather.com.interfacesmodule.bean.base;

/**
 * @description 授权信息, filled by Gson
 */
public class Licence {

    private String status;
    private String licence;
    private String time;

    public String getStatus() {
        return status;
    }

    public String getLicence() {
        return licence;
    }

    public String getTime() {
        return time;
    }
}
