/*
 * Fetches tags, bus stops and locations from a JSON API. Each fetch sends a blocking POST with an
 * empty JSON body to a fixed path under a configurable base URL. It reads the whole response body
 * as a string, logs it, parses it with Gson into its response type and passes the result to the
 * caller's callback on the same thread. All three calls share one OkHttpClient. If the body is
 * absent or parses to null, the not-null check throws before the callback runs.
 */
package com.cyvotix.buslocation;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.cyvotix.buslocation.response.BusStopsResponse;
import com.cyvotix.buslocation.response.LocationsResponse;
import com.cyvotix.buslocation.response.TagsResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

public final class ApiClient {

    /**
     * Read once per instance: the system property buslocation.api overrides the default base URL,
     * and each fetch prefixes this URL to its path.
     */
    private final String baseUrl = System.getProperty("buslocation.api", "https://api.transit.example");
    /**
     * Connect and read timeouts are five minutes each, so a stalled server can block the calling
     * thread that long before execute() throws an IOException.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(5L, TimeUnit.MINUTES).readTimeout(5L, TimeUnit.MINUTES).build();

    /**
     * The callback's return value is discarded; T only widens which callbacks are accepted.
     */
    public final <T> void fetchTags(Function1<? super TagsResponse, ? extends T> onDetect) throws IOException {
        Intrinsics.checkParameterIsNotNull(onDetect, "onDetect");
        final String url = baseUrl + "/prod/api/tags";
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // execute() runs synchronously on the caller's thread, and the HTTP status is not
        // inspected, so whatever body comes back is parsed.
        ResponseBody httpResponse = httpClient.newCall(request).execute().body();
        // A missing body becomes a null string, which Gson turns into a null result.
        String response = httpResponse == null ? null : httpResponse.string();
        TagsResponse tagsResponse = new Gson().fromJson(response, TagsResponse.class);
        Log.d("null pointer", String.valueOf(response));

        // A null result is left to the check below, which throws IllegalStateException.
        Log.d("null pointer", tagsResponse == null ? "null" : tagsResponse.getCommon_response() + ", " + tagsResponse.getCommon_response());

        Intrinsics.checkExpressionValueIsNotNull(tagsResponse, "tagsResponse");
        onDetect.invoke(tagsResponse);
    }

    public final <T> void fetchBusStops(Function1<? super BusStopsResponse, ? extends T> onReceive) throws IOException {
        Intrinsics.checkParameterIsNotNull(onReceive, "onReceive");
        final String url = baseUrl + "/prod/api/busstops";
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");

        Request request = new Request.Builder().url(url).post(requestBody).build();
        ResponseBody httpResponse = httpClient.newCall(request).execute().body();

        String response = httpResponse == null ? null : httpResponse.string();
        Log.d("response", String.valueOf(response));
        BusStopsResponse busStopsResponse = new Gson().fromJson(response, BusStopsResponse.class);
        Log.d("response", String.valueOf(busStopsResponse));
        Intrinsics.checkExpressionValueIsNotNull(busStopsResponse, "busStopsResponse");
        onReceive.invoke(busStopsResponse);
    }

    public final <T> void fetchLocations(Function1<? super LocationsResponse, ? extends T> onReceive) throws IOException {
        Intrinsics.checkParameterIsNotNull(onReceive, "onReceive");
        final String url = baseUrl + "/prod/api/locations";
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");

        Request request = new Request.Builder().url(url).post(requestBody).build();
        ResponseBody httpResponse = httpClient.newCall(request).execute().body();

        String response = httpResponse == null ? null : httpResponse.string();
        Log.d("response", String.valueOf(response));
        LocationsResponse locationResponse = new Gson().fromJson(response, LocationsResponse.class);
        Log.d("response", String.valueOf(locationResponse));
        Intrinsics.checkExpressionValueIsNotNull(locationResponse, "locationResponse");
        onReceive.invoke(locationResponse);
    }
}
