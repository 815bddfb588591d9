/*
 * Tests the request classes end to end against an in-process HTTP server on a random loopback
 * port, with Robolectric supplying the Android application, preferences and location service.
 * setUp points ApiUrls.baseUrl at that server. Its handler strips the /v7/sdk/ prefix, records the
 * path and decoded query, and answers the body stored in replies for that path, gzipped and with
 * the chosen status when a test asks for it. Data replies use a tagged text format built from f
 * fields, while city lookup replies are JSON. A Recorder listener collects each outcome, and await
 * idles the main looper until one is there.
 */
package interfaces.heweather.com.interfacesmodule;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import interfaces.heweather.com.interfacesmodule.bean.MinutelyBean;
import interfaces.heweather.com.interfacesmodule.bean.air.AirDailyBean;
import interfaces.heweather.com.interfacesmodule.bean.air.AirNowBean;
import interfaces.heweather.com.interfacesmodule.bean.base.Lang;
import interfaces.heweather.com.interfacesmodule.bean.geo.GeoBean;
import interfaces.heweather.com.interfacesmodule.constants.ApiUrls;
import interfaces.heweather.com.interfacesmodule.request.AirWeatherRequest;
import interfaces.heweather.com.interfacesmodule.request.MinutelyRequest;
import interfaces.heweather.com.interfacesmodule.utils.PreferenceStore;
import interfaces.heweather.com.interfacesmodule.utils.SignUtils;
import interfaces.heweather.com.interfacesmodule.view.HeConfig;
import interfaces.heweather.com.interfacesmodule.view.HeWeather;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the request classes against a small HTTP server that records each request and answers
 * the body set for its path.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private HttpServer server;
    /**
     * Reply body per path without the /v7/sdk/ prefix, e.g. "air/now". A request to a path with no
     * entry throws inside the handler.
     */
    private final Map<String, String> replies = new HashMap<>();
    /**
     * Paths and decoded queries are kept in arrival order and appended together, so index i of
     * each list describes the same request.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, String>> queries = new ArrayList<>();
    /**
     * HTTP status used for every reply; a test switches it to 500 to drive the error path.
     */
    private int status = 200;
    /**
     * When true, bodies are gzip-compressed and sent with Content-Encoding: gzip.
     */
    private boolean gzip;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with these credentials, so requests carry signing fields unless a test
        // calls init with nulls.
        HeConfig.init("public-id", "app-key");
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Strips the fixed prefix, so a request to /v7/sdk/air/now is recorded as
                // "air/now".
                String path = exchange.getRequestURI().getPath().substring("/v7/sdk/".length());
                Map<String, String> query = new HashMap<>();
                // Assumes every request has a query and every pair contains "="; the split limit
                // of 2 keeps any later "=" inside the value.
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    // Decoding after splitting the raw query means an encoded "&" or "=" inside a
                    // value stays part of that value.
                    query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                }
                byte[] body = replies.get(path).getBytes(StandardCharsets.UTF_8);
                if (gzip) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream out = new GZIPOutputStream(zipped);
                    out.write(body);
                    out.close();
                    body = zipped.toByteArray();
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                }
                // The handler runs on server threads while the tests read these lists, and the
                // lock keeps each path and query appended as a pair.
                synchronized (paths) {
                    paths.add(path);
                    queries.add(query);
                }
                // Sends the chosen status with the exact body length. With 500 the client raises
                // an error without reading the body.
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The static base URL is shared by all request classes, and each setUp overwrites it with
        // this run's port.
        ApiUrls.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/v7/sdk/";
    }

    @After
    public void tearDown() {
        // Stops immediately, freeing the port before the next test.
        server.stop(0);
    }

    /** A length-prefixed field: two hex digits, then the text. */
    private static String f(String text) {
        // The length is counted in chars and written as two lower-case hex digits, so f("Good")
        // gives "04Good" and f("") gives "00". A length above 255 would produce three digits.
        return String.format("%02x", text.length()) + text;
    }

    /** Idles the main looper until the listener has answered. */
    private static Object await(Recorder recorder) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds. Each idle runs the
        // callbacks that HttpClient has posted to the main looper.
        for (int i = 0; i < 1000 && recorder.results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Returns the first outcome, a bean or a Throwable. If nothing arrived, get(0) throws
        // IndexOutOfBoundsException and the test fails.
        return recorder.results.get(0);
    }

    @Test
    public void airNowParsesGzippedReplyAndSignsRequest() throws Exception {
        // Drives the client's gzip branch.
        gzip = true;
        // Station fields in order: publish time, name, id, AQI, level, category, primary, then
        // PM10, PM2.5, NO2, SO2, CO and O3; the asserts read the name, id and O3 back from the
        // second station.
        String station = f("2026-12-16T10:00+08:00") + f("Dongsi") + f("S01") + f("60") + f("2") + f("Good")
                + f("PM10") + f("70") + f("41") + f("22") + f("6") + f("0.7") + f("71");
        // The first line holds the code, and each later line starts with a tag: B for update time
        // and link, N for the city reading, NS for stations separated by "|", and RS and RL for
        // sources and licences. Dongsi and Wanliu both have six letters, so the swap keeps the
        // "06" length prefix valid.
        replies.put("air/now", "200\nB" + f("2026-12-16T10:05+08:00") + f("http://link")
                + "\nN" + f("2026-12-16T10:00+08:00") + f("57") + f("2") + f("Good") + f("")
                + f("63") + f("40") + f("20") + f("5") + f("0.6") + f("70")
                + "\nNS" + station + "|" + station.replace("Dongsi", "Wanliu")
                + "\nRSsources|station\nRLcc by");
        Recorder recorder = new Recorder();
        new AirWeatherRequest(app).getAirNow("1001", Lang.ZH, recorder);

        // If the request failed, the recorded Throwable makes this cast throw ClassCastException.
        AirNowBean bean = (AirNowBean) await(recorder);
        assertEquals("200", bean.getCode());
        assertEquals("57", bean.getNow().getAqi());
        // The primary field was sent as f(""), that is "00", and must come back as null.
        assertNull(bean.getNow().getPrimary());
        assertEquals("70", bean.getNow().getO3());
        assertEquals(2, bean.getAirNowStationBean().size());
        assertEquals("Wanliu", bean.getAirNowStationBean().get(1).getName());
        assertEquals("S01", bean.getAirNowStationBean().get(1).getId());
        assertEquals("71", bean.getAirNowStationBean().get(1).getO3());
        assertEquals("2026-12-16T10:05+08:00", bean.getBasic().getUpdateTime());
        assertEquals("station", bean.getRefer().getSourcesList().get(1));
        assertEquals("cc by", bean.getRefer().getLicenseList().get(0));

        // The first recorded request is the air/now call itself.
        Map<String, String> query = queries.get(0);
        assertEquals("air/now", paths.get(0));
        assertEquals("1001", query.get("location"));
        assertEquals("zh", query.get("lang"));
        // Besides location and lang, the request carries gzip=y, the public id as username, and a
        // timestamp t.
        assertEquals("y", query.get("gzip"));
        assertEquals("public-id", query.get("username"));
        assertTrue(query.containsKey("t"));
        // Recomputing the signature over the received query must give the sent value. SignUtils
        // leaves out the sign entry, so this holds only if sign covers exactly the other
        // parameters.
        assertEquals(SignUtils.sign(query, "app-key"), query.get("sign"));
        // The app key enters only the signature and is never sent.
        assertFalse(query.containsKey("key"));
    }

    @Test
    public void airDailyAsksFiveOrThreeDays() throws Exception {
        // The F line holds the days, separated by "|", each as date, AQI, level, category and
        // primary.
        StringBuilder days = new StringBuilder("200\nB" + f("2026-12-16T10:05+08:00") + f("http://link") + "\nRSsources\nRLcc by\nF");
        for (int i = 1; i <= 5; i++) {
            // For i = 5 the date ends in "15" and the AQI is "45", the values checked at index 4.
            days.append(i > 1 ? "|" : "").append(f("2026-12-1" + i)).append(f("4" + i)).append(f("1"))
                    .append(f("Excellent")).append(f("NA"));
        }
        replies.put("air/5d", days.toString());
        // The three-day path gets the same body, because the second half of the test only checks
        // which path is hit.
        replies.put("air/3d", days.toString());
        Recorder recorder = new Recorder();
        new AirWeatherRequest(app).getAirDaily("1001", Lang.EN, 5, recorder);

        AirDailyBean bean = (AirDailyBean) await(recorder);
        // Asking for 5 days selects the air/5d path.
        assertEquals("air/5d", paths.get(0));
        assertEquals(5, bean.getAirDaily().size());
        assertEquals("2026-12-15", bean.getAirDaily().get(4).getFxDate());
        assertEquals("45", bean.getAirDaily().get(4).getAqi());
        assertEquals("Excellent", bean.getAirDaily().get(4).getCategory());
        assertEquals("http://link", bean.getBasic().getFxLink());
        assertEquals("sources", bean.getRefer().getSourcesList().get(0));
        assertEquals("cc by", bean.getRefer().getLicenseList().get(0));

        recorder = new Recorder();
        // The three-day call goes through getAirDailyForLocation and must reach air/3d, recorded
        // as the second request.
        new AirWeatherRequest(app).getAirDailyForLocation("1001", Lang.EN, 3, recorder);
        await(recorder);
        assertEquals("air/3d", paths.get(1));
    }

    @Test
    public void minutelyParsesSummaryEntriesBasicAndRefer() throws Exception {
        // S holds the summary, and P holds the entries separated by "|" as time, amount and type.
        // The B line comes last here and must still fill Basic.
        replies.put("minutely/5m", "200\nS" + f("No rain for two hours")
                + "\nP" + f("2026-12-16T10:05+08:00") + f("0.00") + f("rain")
                + "|" + f("2026-12-16T10:10+08:00") + f("0.12") + f("snow")
                + "\nB" + f("2026-12-16T10:02+08:00") + f("http://link") + "\nRSsources\nRLcc by|nc");
        Recorder recorder = new Recorder();
        new MinutelyRequest(app).getMinutely("116.41,39.92", Lang.ZH, recorder);

        MinutelyBean bean = (MinutelyBean) await(recorder);
        assertEquals("minutely/5m", paths.get(0));
        assertEquals("No rain for two hours", bean.getSummary());
        assertEquals(2, bean.getMinutelyList().size());
        assertEquals("0.12", bean.getMinutelyList().get(1).getPrecip());
        assertEquals("snow", bean.getMinutelyList().get(1).getType());
        assertEquals("2026-12-16T10:02+08:00", bean.getBasic().getUpdateTime());
        assertEquals("http://link", bean.getBasic().getFxLink());
        assertEquals("sources", bean.getRefer().getSourcesList().get(0));
        // The RL value "cc by|nc" splits on "|" into two licences.
        assertEquals("nc", bean.getRefer().getLicenseList().get(1));
    }

    @Test
    public void emptyStatusAndServerErrorReachOnError() throws Exception {
        // A reply whose first line holds no code must reach onError even though HTTP succeeds.
        replies.put("air/now", "\nB" + f("2026-12-16T10:05+08:00") + f(""));
        Recorder recorder = new Recorder();
        new AirWeatherRequest(app).getAirNow("1001", Lang.ZH, recorder);
        assertTrue(await(recorder) instanceof Throwable);

        // With status 500 the "200" body is never read, because HttpClient turns the status into
        // onError.
        status = 500;
        replies.put("minutely/5m", "200");
        recorder = new Recorder();
        new MinutelyRequest(app).getMinutely("116.41,39.92", Lang.ZH, recorder);
        assertTrue(await(recorder) instanceof Throwable);
    }

    @Test
    public void coordinateRequestsUseDevicePosition() throws Exception {
        // The expected locations further down show that the first id, 1001, is passed on to the
        // air requests.
        replies.put("city/lookup", "{\"code\":\"200\",\"location\":[{\"id\":\"1001\",\"name\":\"Beijing\"},{\"id\":\"2\"}]}");
        // A body holding only the code "200" is enough for a success result here.
        replies.put("air/now", "200");
        replies.put("air/3d", "200");
        replies.put("minutely/5m", "200");
        // Robolectric's LocationManager hands back this GPS position, at longitude 116.41 and
        // latitude 39.92.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(116.41);
        location.setLatitude(39.92);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // No location permission has been granted yet, so the request must fail before any HTTP
        // call, as the empty paths list confirms.
        Recorder recorder = new Recorder();
        new MinutelyRequest(app).getMinutelyByCoordinates(Lang.ZH, recorder);
        assertTrue(await(recorder) instanceof Throwable);
        assertTrue(paths.isEmpty());

        // Fine location alone passes LocationHelper's permission check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        recorder = new Recorder();
        new AirWeatherRequest(app).getAirNowByCoordinates(Lang.ZH, recorder);
        assertTrue(await(recorder) instanceof AirNowBean);
        recorder = new Recorder();
        new AirWeatherRequest(app).getAirDailyByCoordinates(Lang.ZH, 3, recorder);
        assertTrue(await(recorder) instanceof AirDailyBean);
        recorder = new Recorder();
        new MinutelyRequest(app).getMinutelyByCoordinates(Lang.ZH, recorder);
        assertTrue(await(recorder) instanceof MinutelyBean);

        // Air requests by coordinates first resolve the position through city/lookup and then
        // query by the returned id, while minutely sends the "lon,lat" coordinates directly.
        String[] expected = {"city/lookup", "air/now", "city/lookup", "air/3d", "minutely/5m"};
        String[] locations = {"116.41,39.92", "1001", "116.41,39.92", "1001", "116.41,39.92"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], paths.get(i));
            assertEquals(locations[i], queries.get(i).get("location"));
        }
    }

    @Test
    public void cityLookupGivesMatchesOrError() throws Exception {
        // The lookup reply is JSON, parsed by GeoRequest with Gson.
        replies.put("city/lookup", "{\"code\":\"200\",\"location\":[{\"id\":\"1001\",\"name\":\"Beijing\",\"lat\":\"39.90\",\"lon\":\"116.40\"}]}");
        Recorder recorder = new Recorder();
        HeWeather.getGeoCityLookup(app, "Beijing", recorder);
        GeoBean bean = (GeoBean) await(recorder);
        assertEquals("Beijing", queries.get(0).get("location"));
        assertEquals("1001", bean.getLocationBean().get(0).getId());
        assertEquals("116.40", bean.getLocationBean().get(0).getLon());

        // A "404" code with an empty list must reach onError.
        replies.put("city/lookup", "{\"code\":\"404\",\"location\":[]}");
        recorder = new Recorder();
        HeWeather.getGeoCityLookup(app, "Nowhere", recorder);
        assertTrue(await(recorder) instanceof Throwable);
    }

    @Test
    public void signingAndStoredLicence() throws Exception {
        // Sorted by key, the signed text is "a=1&b=2" followed by "k". c is dropped because its
        // value is empty, and the old sign entry is skipped.
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", "");
        params.put("sign", "old");
        assertEquals("af97cb1e07cd9f9f1279e0bae215015d", SignUtils.sign(params, "k"));

        // Clears the credentials and stores a licence string and a time one day (86400000 ms) back
        // under "he_l" and "he_t". The request must then go out with no username, t or sign.
        HeConfig.init(null, null);
        PreferenceStore.putString(app, "he_l", "licence");
        PreferenceStore.putLong(app, "he_t", System.currentTimeMillis() - 86400000L);
        replies.put("minutely/5m", "200");
        Recorder recorder = new Recorder();
        new MinutelyRequest(app).getMinutely("116.41,39.92", Lang.ZH, recorder);
        // Waits for the server without idling the main looper, which shows the request is sent
        // before any main-looper callback runs.
        for (int i = 0; i < 500 && paths.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("minutely/5m", paths.get(0));
        assertTrue(await(recorder) instanceof MinutelyBean);
        assertFalse(queries.get(0).containsKey("username"));
        assertFalse(queries.get(0).containsKey("t"));
        assertFalse(queries.get(0).containsKey("sign"));
    }

    /** Keeps what any of the listeners receives. */
    static class Recorder implements HeWeather.OnResultAirNowListener, HeWeather.OnResultAirDailyListener,
            HeWeather.OnResultMinutelyListener, HeWeather.OnResultGeoListener {
        /**
         * Every callback appends here in arrival order, success beans and Throwables alike.
         */
        final List<Object> results = new ArrayList<>();

        /**
         * A single onError serves all four listener interfaces because their signatures match.
         */
        @Override
        public void onError(Throwable throwable) {
            results.add(throwable);
        }

        @Override
        public void onSuccess(AirNowBean bean) {
            results.add(bean);
        }

        @Override
        public void onSuccess(AirDailyBean bean) {
            results.add(bean);
        }

        @Override
        public void onSuccess(MinutelyBean bean) {
            results.add(bean);
        }

        @Override
        public void onSuccess(GeoBean bean) {
            results.add(bean);
        }
    }
}
