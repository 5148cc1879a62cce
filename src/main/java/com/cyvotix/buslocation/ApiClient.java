package com.cyvotix.buslocation;

import android.util.Log;

import b.d.b.f;

import c.ab;
import c.u;
import c.v;
import c.y;
import c.z;

import com.google.gson.Gson;
import com.cyvotix.buslocation.response.BusStopsResponse;
import com.cyvotix.buslocation.response.LocationsResponse;
import com.cyvotix.buslocation.response.TagsResponse;

import java.util.concurrent.TimeUnit;

/**
 * Each fetch method sends an empty JSON body to a fixed path under baseUrl, parses the reply with
 * Gson and hands the result to the callback before returning.
 */
public final class ApiClient {

    private final String baseUrl = "https://api.transit.example";
    private final v httpClient = new v.a_2().a(5L, TimeUnit.MINUTES).b(5L, TimeUnit.MINUTES).a();

    public final <T> void fetchTags(b.d.a.b_2<? super TagsResponse, ? extends T> onDetect) {
        f.b(onDetect, "onDetect");
        final String url = baseUrl + "/prod/api/tags";
        // The body is an empty string labelled as UTF-8 JSON, so the request carries a content
        // type but no content.
        final z requestBody = z.a(u.a("application/json; charset=utf-8"), "");
        y request = new y.a_2().a(url).a(requestBody).a();
        ab httpResponse = httpClient.a(request).a().e();
        // A missing response leaves the string null, and Gson turns a null string into a null
        // result.
        String response = httpResponse == null ? null : httpResponse.d();
        TagsResponse tagsResponse = new Gson().fromJson(response, TagsResponse.class);
        Log.d("null pointer", String.valueOf(response));

        Log.d("null pointer", tagsResponse.getCommon_response() + ", " + tagsResponse.getCommon_response());

        f.a(tagsResponse, "tagsResponse");
        onDetect.a(tagsResponse);
    }

    /**
     * Follows the same request and parse steps as fetchTags, against the bus stop path.
     */
    public final <T> void fetchBusStops(b.d.a.b_2<? super BusStopsResponse, ? extends T> onRececive) {
        f.b(onRececive, "onRececive");
        final String url = baseUrl + "/prod/api/busstops";
        final z requestBody = z.a(u.a("application/json; charset=utf-8"), "");

        y request = new y.a_2().a(url).a(requestBody).a();
        ab httpResponse = httpClient.a(request).a().e();

        String response = httpResponse == null ? null : httpResponse.d();
        Log.d("response", String.valueOf(response));
        BusStopsResponse busStopsResponse = new Gson().fromJson(response, BusStopsResponse.class);
        Log.d("response", String.valueOf(busStopsResponse));
        f.a(busStopsResponse, "busStopsResponse");
        onRececive.a(busStopsResponse);
    }

    /**
     * Follows the same request and parse steps as fetchTags, against the locations path.
     */
    public final <T> void fetchLocations(b.d.a.b_2<? super LocationsResponse, ? extends T> onRececive) {
        f.b(onRececive, "onRececive");
        final String url = baseUrl + "/prod/api/locations";
        final z requestBody = z.a(u.a("application/json; charset=utf-8"), "");

        y request = new y.a_2().a(url).a(requestBody).a();
        ab httpResponse = httpClient.a(request).a().e();

        String response = httpResponse == null ? null : httpResponse.d();
        Log.d("response", String.valueOf(response));
        LocationsResponse locationResponse = new Gson().fromJson(response, LocationsResponse.class);
        Log.d("response", String.valueOf(locationResponse));
        f.a(locationResponse, "locationResponse");
        onRececive.a(locationResponse);
    }
}
