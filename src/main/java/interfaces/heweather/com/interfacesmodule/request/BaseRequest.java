/*
 * Provides the shared steps each request class runs before sending: a licence check and request
 * signing. checkLicence keeps the licence in static fields shared by all instances and refills
 * them from PreferenceStore when they are empty. It only calls the authorize service when no
 * licence is held or the stored time is too old. Either way it ends by calling the given callback,
 * after which subclasses build their parameters and call addSignature last.
 */
package interfaces.heweather.com.interfacesmodule.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import interfaces.heweather.com.interfacesmodule.bean.base.Code;
import interfaces.heweather.com.interfacesmodule.bean.base.Licence;
import interfaces.heweather.com.interfacesmodule.utils.DeviceInfo;
import interfaces.heweather.com.interfacesmodule.utils.HttpClient;
import interfaces.heweather.com.interfacesmodule.utils.PreferenceStore;
import interfaces.heweather.com.interfacesmodule.utils.SignUtils;
import interfaces.heweather.com.interfacesmodule.view.HeConfig;
import interfaces.heweather.com.interfacesmodule.view.HeContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @description 基本请求
 */
class BaseRequest {

    protected Context context;
    private final String licenceKey = "he_l";
    private final String expiryKey = "he_t";
    /**
     * Static, so one cached licence and timestamp serve every request object in the process.
     */
    private static String cachedLicence = null;
    private static long licenceExpiry = 0L;

    public BaseRequest(Context context) {
        this.context = context;
        // The application context is stored once, by the first request object created; later
        // objects leave it unchanged.
        if(HeContext.context == null){
            HeContext.context = context.getApplicationContext();
        }
    }

    /**
     * Signing is skipped, leaving params untouched, when the map is null or when the app key or
     * public id is unset.
     */
    void addSignature(Map<String, String> params) {
        if(params == null ||
                TextUtils.isEmpty(HeConfig.getAppKey())
                        || TextUtils.isEmpty(HeConfig.getPublicId())){
            return;
        }

        params.put("username", HeConfig.getPublicId());
        // t is the current time in whole seconds.
        params.put("t",(System.currentTimeMillis() / 1000) + "");
        // Any key entry is removed before signing, so it is neither sent nor covered by sign.
        params.remove("key");

        String sign = SignUtils.sign(params, HeConfig.getAppKey());
        params.put("sign", sign);
    }

    void checkLicence(final LicenceCallback callback){
        // Preferences are read only while the static cache is empty.
        if(TextUtils.isEmpty(cachedLicence)){
            cachedLicence = PreferenceStore.getString(context, licenceKey);
            licenceExpiry = PreferenceStore.getLong(context, expiryKey);
        }

        // The held licence is reused while no more than 1296000000 ms have passed since the stored
        // time; otherwise a new one is fetched.
        if(!TextUtils.isEmpty(cachedLicence) &&
                (System.currentTimeMillis() - licenceExpiry) <= 1296000000L){
            callback.onFinished();
            return;
        }

        String deviceId = DeviceInfo.getDeviceId(context);
        String androidId = DeviceInfo.getAndroidId(context);
        String simId = DeviceInfo.getSimInfo();
        String wifiMac = DeviceInfo.getWifiMac(context);
        String other = DeviceInfo.getOtherInfo(context);

        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("androidId", androidId);
        params.put("sim", simId);
        params.put("wifiMac", wifiMac);
        params.put("other", other);
        addSignature(params);

        HttpClient.getInstance().requestString("https://auth.heweather.net/sdk/authorize", params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try{
                    Gson gson = new Gson();
                    Licence licence = gson.fromJson(result, Licence.class);
                    if(licence == null){
                        licence = new Licence();
                    }
                    // A licence is stored only when the status matches Code.OK and the licence
                    // text is non-empty. The time must parse as yyyyMMddHHmmss in the default time
                    // zone, and becomes the stored millisecond value.
                    if(Code.OK.getCode().equals(licence.getStatus())){
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                        Date time = format.parse(licence.getTime());
                        if(!TextUtils.isEmpty(licence.getLicence())){
                            PreferenceStore.putString(context, licenceKey, licence.getLicence());
                            PreferenceStore.putLong(context, expiryKey, time.getTime());

                            cachedLicence = licence.getLicence();
                            licenceExpiry = time.getTime();
                        }
                    }
                }catch(Exception ex){
                }

                // Parse failures are swallowed above, so the callback runs after any reply,
                // whether or not a licence was stored.
                if(callback != null){
                    callback.onFinished();
                }
            }

            @Override
            public void onError(Throwable ex) {
                // A failed authorize call also lets the request go ahead, with the cache left as
                // it was.
                if(callback != null){
                    callback.onFinished();
                }
            }
        });
    }

    interface LicenceCallback{

        void onFinished();

    }

}
