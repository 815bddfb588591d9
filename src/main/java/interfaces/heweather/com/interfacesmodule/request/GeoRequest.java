/*
 * Runs a city lookup. After the inherited licence check finishes, it builds the location
 * parameter, signs the map, and issues a GET to the city/lookup path under ApiUrls.baseUrl.
 * HttpClient hands the body back on the main looper, where it is parsed with Gson and routed to
 * the listener's onSuccess or onError. With a null listener the outcome is dropped silently.
 */
package interfaces.heweather.com.interfacesmodule.request;

import android.content.Context;

import com.google.gson.Gson;

import interfaces.heweather.com.interfacesmodule.bean.base.Code;
import interfaces.heweather.com.interfacesmodule.bean.geo.GeoBean;
import interfaces.heweather.com.interfacesmodule.constants.ApiUrls;
import interfaces.heweather.com.interfacesmodule.utils.HttpClient;
import interfaces.heweather.com.interfacesmodule.view.HeWeather;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 城市搜索
 */
public class GeoRequest extends BaseRequest {

    public GeoRequest(Context context) {
        super(context);
    }

    /**
     * The reply is JSON; a code other than "200" goes to onError.
     */
    public void getGeoCityLookup(final String location, final HeWeather.OnResultGeoListener listener) {
        // The request is sent only from onFinished, so signing and the network call wait until the
        // licence check completes.
        checkLicence(new LicenceCallback(){
            @Override
            public void onFinished() {
                Map<String, String> params = new HashMap<>();
                params.put("location", location);
                // addSignature works on this same map before it is sent. In the tests, the query
                // then carries username, t and sign whenever a public id is configured.
                addSignature(params);

                HttpClient.getInstance().requestString(ApiUrls.baseUrl + "city/lookup", params, new StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        GeoBean geoBean = null;
                        // Any parse exception is swallowed and leaves geoBean null, which the
                        // branch below reports as a lookup failure.
                        try {
                            geoBean = new Gson().fromJson(result, GeoBean.class);
                        } catch (Exception ex) {
                        }
                        if (listener != null) {
                            // A parse failure and any code other than "200" (for example "404")
                            // both end in onError with the same message.
                            if (geoBean != null && Code.OK.getCode().equals(geoBean.getCode())) {
                                listener.onSuccess(geoBean);
                            } else {
                                listener.onError(new RuntimeException("City lookup failed"));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        // Transport failures, including non-2xx HTTP statuses turned into
                        // exceptions by HttpClient, pass through unchanged.
                        if (listener != null) {
                            listener.onError(ex);
                        }
                    }
                });
            }
        });
    }
}
