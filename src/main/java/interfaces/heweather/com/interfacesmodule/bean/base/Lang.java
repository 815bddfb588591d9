/*
 * Maps each language to the lower-case code sent as the lang query value; ZH gives "zh" in the
 * request.
 */
package interfaces.heweather.com.interfacesmodule.bean.base;

/**
 * @description 语言
 */
public enum Lang {
    ZH("zh"),
    EN("en");

    private final String code;

    Lang(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
