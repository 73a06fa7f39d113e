/*
 * Declares the Retrofit endpoints that Promo's adapter implements, and each emits the parsed
 * response as a raw HashMap. Every content call (button, button order, screen, screen order) sends
 * the same seven parameters: the API version in the path, plus app id, an ad id slot, uuid,
 * content version, platform and language as query values. Hello takes only the API version.
 */
package com.quarito.promo;

import java.util.HashMap;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

interface PromoApi {

  /**
   * There are two values named version. The path one carries the API version and the query one
   * carries the content version, for example /api/v2.2/button?...&version= followed by the stored
   * button version.
   */
  @GET("/api/{version}/button")
  Observable<HashMap> button(@Path("version") String version,
                              @Query("appId") String appId,
                              @Query("aid") String adId,
                              @Query("uuid") String uuid,
                              @Query("version") String contentVersion,
                              @Query("platform") String platform,
                              @Query("language") String languageCode);

  @GET("/api/{version}/button/order")
  Observable<HashMap> buttonOrder(@Path("version") String version,
                                   @Query("appId") String appId,
                                   @Query("aid") String adId,
                                   @Query("uuid") String uuid,
                                   @Query("version") String contentVersion,
                                   @Query("platform") String platform,
                                   @Query("language") String languageCode);

  /**
   * The reply to hello supplies the uuid that the content calls then send.
   */
  @GET("/api/{version}/hello")
  Observable<HashMap> hello(@Path("version") String version);

  @GET("/api/{version}/screen")
  Observable<HashMap> screen(@Path("version") String version,
                              @Query("appId") String appId,
                              @Query("aid") String adId,
                              @Query("uuid") String uuid,
                              @Query("version") String contentVersion,
                              @Query("platform") String platform,
                              @Query("language") String languageCode);

  @GET("/api/{version}/screen/order")
  Observable<HashMap> screenOrder(@Path("version") String version,
                                   @Query("appId") String appId,
                                   @Query("aid") String adId,
                                   @Query("uuid") String uuid,
                                   @Query("version") String contentVersion,
                                   @Query("platform") String platform,
                                   @Query("language") String languageCode);
}
