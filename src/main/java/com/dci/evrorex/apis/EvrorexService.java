package com.dci.evrorex.apis;

import android.content.Context;

import com.evrorex.pcmagazine.R;

import retrofit.RestAdapter;

/** Builds the backend's two services: the cached ("cloud front") one and the normal one. */
public class EvrorexService {

    /**
     * Each call builds a new adapter. The cached calls go under "/cdn" of server_url.
     */
    public static ApiServices getCloudFrontServices(Context context) {
        return create(context.getString(R.string.server_url) + "/cdn");
    }

    public static ApiServices getNormalServices(Context context) {
        // The uncached calls go under "/api" of the same server_url.
        return create(context.getString(R.string.server_url) + "/api");
    }

    private static ApiServices create(String endpoint) {
        return new RestAdapter.Builder().setEndpoint(endpoint).build().create(ApiServices.class);
    }
}
