/*
 * Callback that receives a successful result as a list, or a Throwable on failure.
 */
package interfaces.heweather.com.interfacesmodule.request;

import java.util.List;

/**
 * @description 请求结果回调
 */
public interface ResultCallback<T> {

    void onSuccess(List<T> result);

    void onError(Throwable ex);

}
