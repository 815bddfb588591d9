/*
 * Fetches minute-level precipitation for a location and decodes the line-based reply into a
 * MinutelyBean for a listener. getMinutely waits for the base class licence check, signs its
 * parameters and sends them through HttpClient. The reply's first line is the status code, and
 * later lines are recognised by a leading tag. Fields inside tagged lines carry a two-digit hex
 * length followed by the value. The coordinate variant passes the device position straight in as
 * the location, without an id lookup.
 */
package interfaces.heweather.com.interfacesmodule.request;

import android.content.Context;
import android.text.TextUtils;

import interfaces.heweather.com.interfacesmodule.bean.Basic;
import interfaces.heweather.com.interfacesmodule.bean.MinutelyBean;
import interfaces.heweather.com.interfacesmodule.bean.Refer;
import interfaces.heweather.com.interfacesmodule.bean.base.Lang;
import interfaces.heweather.com.interfacesmodule.utils.HttpClient;
import interfaces.heweather.com.interfacesmodule.utils.LocationHelper;
import interfaces.heweather.com.interfacesmodule.constants.ApiUrls;
import interfaces.heweather.com.interfacesmodule.view.HeWeather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinutelyRequest extends BaseRequest {

    public MinutelyRequest(Context context) {
        super(context);
    }

    /**
     * 获取分钟级降水
     */
    public void getMinutely(final String location, final Lang lang, final HeWeather.OnResultMinutelyListener listener) {
        // Building and sending happen in the licence callback, which runs whether or not the
        // licence step succeeded.
        checkLicence(new LicenceCallback(){
            @Override
            public void onFinished() {
                Map<String, String> params = new HashMap<>();
                params.put("location", location);
                params.put("lang", lang.getCode());
                params.put("gzip", "y");
                // addSignature must follow the last put, because the signature covers the map as
                // it stands.
                addSignature(params);

                HttpClient.getInstance().request(ApiUrls.baseUrl + "minutely/5m", params, new ResultCallback<String>() {
                    @Override
                    public void onError(Throwable ex) {
                        // With a null listener, errors and results are dropped without notice.
                        if (listener != null) {
                            listener.onError(ex);
                        }
                    }

                    @Override
                    public void onSuccess(List<String> result) {
                        // Only the first string of the result is decoded; further elements are
                        // ignored.
                        if (result != null && result.size() > 0) {
                            String str[] = result.get(0).split("\n");
                            MinutelyBean minutelyBean = new MinutelyBean();
                            Basic basic = new Basic();
                            Refer refer = new Refer();
                            List<String> sourceList = new ArrayList<>();
                            List<String> licenseList = new ArrayList<>();
                            List<MinutelyBean.Minutely> minutelyList = new ArrayList<>();

                            for (int i = 0; i < str.length; i++) {
                                String tmp = str[i];
                                // The first line doubles as the status code and is still tested
                                // against every tag below.
                                if (i == 0) {
                                    minutelyBean.setCode(tmp);//status
                                }

                                // Basic lines hold two length-prefixed fields, the update time and
                                // then the link. Fields missing at the end of the line become
                                // null.
                                if (tmp.startsWith("B")) {
                                    tmp = tmp.substring("B".length());
                                    for (int j = 0; j < 2; j++) {
                                        String value = "";
                                        if (TextUtils.isEmpty(tmp)) {
                                            tmp = "00";
                                        }
                                        int valueLength = Integer.valueOf(tmp.substring(0, 2), 16);
                                        if (valueLength > 0) {
                                            value = tmp.substring(2, 2 + valueLength);
                                        }
                                        if (TextUtils.isEmpty(value)) {
                                            value = null;
                                        }
                                        tmp = tmp.substring(2 + valueLength);
                                        switch (j) {
                                            case 0:
                                                basic.setUpdateTime(value); //气象台观测时间
                                                break;
                                            case 1:
                                                basic.setFxLink(value); //fxLink
                                                break;
                                        }
                                    }
                                }

                                // P lines list the minute entries, pipe-separated, with one
                                // MinutelyBean.Minutely per entry in arrival order.
                                if (tmp.startsWith("P")) {
                                    tmp = tmp.substring("P".length());
                                    String[] items = tmp.split("\\|");
                                    for (int j = 0; j < items.length; j++) {
                                        MinutelyBean.Minutely minutely = new MinutelyBean.Minutely();
                                        String item = items[j];
                                        // Each entry has three fields: fxTime, precip and type.
                                        // Working on item leaves tmp as the stripped P line, so
                                        // the tag checks below still test that text.
                                        for (int k = 0; k < 3; k++) {
                                            String value = "";
                                            if (TextUtils.isEmpty(item)) {
                                                item = "00";
                                            }
                                            // For the entry "03abc01x", the first field has length
                                            // 3 and value "abc", and the second has length 1 and
                                            // value "x". The third finds the text used up, reads
                                            // "00" and is null.
                                            int valueLength = Integer.valueOf(item.substring(0, 2), 16);
                                            if (valueLength > 0) {
                                                value = item.substring(2, 2 + valueLength);
                                            }
                                            if (TextUtils.isEmpty(value)) {
                                                value = null;
                                            }
                                            item = item.substring(2 + valueLength);
                                            switch (k) {
                                                case 0:
                                                    minutely.setFxTime(value);
                                                    break;
                                                case 1:
                                                    minutely.setPrecip(value);
                                                    break;
                                                case 2:
                                                    minutely.setType(value);
                                                    break;
                                            }
                                        }
                                        minutelyList.add(minutely);
                                    }
                                }

                                // These tag checks run after the B and P checks, on whatever tmp
                                // holds by then, so the order of the checks decides which text
                                // each one sees.
                                if (tmp.startsWith("RS")) {
                                    tmp = tmp.substring("RS".length());
                                    sourceList.addAll(Arrays.asList(tmp.split("\\|")));
                                }
                                if (tmp.startsWith("RL")) {
                                    tmp = tmp.substring("RL".length());
                                    licenseList.addAll(Arrays.asList(tmp.split("\\|")));
                                }
                                if (tmp.startsWith("S")) {
                                    // The summary drops the S tag and the next two characters
                                    // without reading them as a length, so the rest of the line is
                                    // taken whole.
                                    tmp = tmp.substring(3);
                                    minutelyBean.setSummary(tmp);
                                }

                            }

                            // All parts are set even when no matching line arrived. The list is
                            // then empty, and the Basic has no fields set by this code.
                            minutelyBean.setMinutelyList(minutelyList);
                            minutelyBean.setBasic(basic);
                            refer.setSourcesList(sourceList);
                            refer.setLicenseList(licenseList);
                            minutelyBean.setRefer(refer);

                            if (listener != null) {
                                // Success depends only on a non-empty status line.
                                if (!TextUtils.isEmpty(minutelyBean.getCode())) {
                                    listener.onSuccess(minutelyBean);
                                } else {
                                    listener.onError(new RuntimeException("Minute data is empty "));
                                }
                            }
                        } else if (listener != null) {
                            // A null or empty result list gets the same error as an empty status
                            // line.
                            listener.onError(new RuntimeException("Minute data is empty "));
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取分钟级降水 按当前位置的经纬度
     */
    public void getMinutelyByCoordinates(final Lang lang, final HeWeather.OnResultMinutelyListener listener) {
        // Resolves the device position and calls getMinutely with it. Location errors arrive as a
        // message string and are wrapped in a Throwable.
        LocationHelper.getLocation(context, new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(double longitude, double latitude) {
                // The location is sent as longitude, then latitude, comma-separated, in Double's
                // default string form.
                String coordinates = longitude + "," + latitude;
                getMinutely(coordinates, lang, listener);
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onError(new Throwable(error));
                }
            }
        });
    }
}
