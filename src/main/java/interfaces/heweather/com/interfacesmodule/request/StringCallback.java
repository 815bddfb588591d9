/*
 * Callback that receives a raw response body on success, or the Throwable that ended the request.
 */
package interfaces.heweather.com.interfacesmodule.request;

/**
 * @description 字符串结果回调
 */
public interface StringCallback {

    void onSuccess(String result);

    void onError(Throwable ex);

}
