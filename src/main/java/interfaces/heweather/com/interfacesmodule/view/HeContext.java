package interfaces.heweather.com.interfacesmodule.view;

import android.content.Context;

/**
 * @description 应用上下文, set by the first request
 */
public class HeContext {

    public static Context context;

}
