/*
 * Builds the Retrofit service behind each fragment's API call: a lenient Gson converter parses the
 * JSON replies and the base URL joins four path constants. Every call builds a new instance.
 */
package com.misalix.ezytm.money;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {

    // ##### method to create the 'ApiInterface' through 'Retrofit'
    static ApiInterface create()
    {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        // Retrofit's baseUrl throws unless the joined string ends in '/'.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlScheme.scheme + AppPaths.domain + AppPaths.appPath + WebServicePath.apiFolder)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // ##### then return object of 'ApiInterface' class
        return retrofit.create(ApiInterface.class);
    }
}
