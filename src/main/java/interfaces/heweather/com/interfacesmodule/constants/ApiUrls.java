/*
 * Holds the shared base address that request classes add endpoint paths to.
 */
package interfaces.heweather.com.interfacesmodule.constants;

/**
 * @description 常量
 */
public class ApiUrls {

    public static String baseUrl = "https://api.heweather.net/v7/sdk/";


}
