/*
 * Status codes used for comparison. OK holds "200", which GeoRequest matches against a reply's
 * code.
 */
package interfaces.heweather.com.interfacesmodule.bean.base;

/**
 * @description 状态码
 */
public enum Code {
    OK("200");

    private final String code;

    Code(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
