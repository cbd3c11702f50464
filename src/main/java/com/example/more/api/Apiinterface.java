/*
 * The catalog's one endpoint, GET addons, with its four arguments sent as query parameters and a
 * JSON array of ApiAddons as the reply.
 */
package com.example.more.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Apiinterface {
    @GET("addons")
    Call<List<ApiAddons>> getItemview(@Query("keyword") String keyword, @Query("page") int page,
                                      @Query("limit") int limit, @Query("sort") String sort);
}
