/*
 * Static holder for the public id and app key set by init. A later init replaces both, and nulls
 * clear them.
 */
package interfaces.heweather.com.interfacesmodule.view;

/**
 * @description 账号配置
 */
public class HeConfig {

    private static String publicId;
    private static String appKey;

    public static void init(String publicId, String appKey) {
        HeConfig.publicId = publicId;
        HeConfig.appKey = appKey;
    }

    public static String getPublicId() {
        return publicId;
    }

    public static String getAppKey() {
        return appKey;
    }
}
