/*
 * Declares the backend's REST calls for Retrofit 1, which generates the implementation;
 * EvrorexService binds it to either the /cdn base or the /api base of server_url. Every method
 * returns void and delivers its result asynchronously to its Callback, which Retrofit runs on the
 * main thread on Android. The @FormUrlEncoded methods send their @Field values as a POST form
 * body, while the GET methods put their @Query values in the URL. Calls typed Callback<Response>
 * hand over the raw response, leaving the body for the caller to read and parse.
 */
package com.dci.evrorex.apis;

import com.newstand.model.Banners;
import com.newstand.model.IsIssuePurchased;
import com.newstand.model.IssueVersion;
import com.newstand.model.MagazineMetaData;
import com.newstand.model.User;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/** The magazine backend's REST calls. */
public interface ApiServices {

    /**
     * The metadata arrives as a JSON array and is parsed into a list, even though it is asked for
     * by one mag_id.
     */
    @GET("/magazine/meta")
    void getMagazineMetaData(@Query("mag_id") String magId, @Query("dev") String dev, Callback<List<MagazineMetaData>> callback);

    /** A page of editions published before firstIssueDate (all when empty), newest first. */
    @GET("/magazine/issues")
    void getIssues(@Query("mag_id") String magId, @Query("first_issue_date") String firstIssueDate, @Query("last_issue_date") String lastIssueDate,
                   @Query("mcv") String mcv, @Query("dev") String dev, Callback<IssueVersion> callback);

    /**
     * Same parameters and result type as getIssues against a different path, so one IssueVersion
     * model parses both answers.
     */
    @GET("/magazine/special_issues")
    void getSpecialIssues(@Query("mag_id") String magId, @Query("first_issue_date") String firstIssueDate, @Query("last_issue_date") String lastIssueDate,
                          @Query("mcv") String mcv, @Query("dev") String dev, Callback<IssueVersion> callback);

    @GET("/magazine/banners")
    void getBanners(@Query("mag_id") String magId, @Query("flag") String flag, @Query("dev") String dev, Callback<List<Banners>> callback);

    /**
     * Takes only the magazine and publisher ids; there are no paging dates, unlike getIssues.
     */
    @GET("/magazine/pub_issues")
    void getPubIssues(@Query("mag_id") String magId, @Query("publisher_id") String publisherId, Callback<IssueVersion> callback);

    @FormUrlEncoded
    @POST("/user/guest_login")
    void guestLogin(@Field("udid") String udid, @Field("token") String token, @Field("language") String language, @Field("country_code") String countryCode,
                    @Field("dev") String dev, @Field("app_version") String appVersion, @Field("mag_id") String magId, Callback<User> callback);

    /**
     * Email and password travel in the POST form body, so they do not appear in the request URL.
     */
    @FormUrlEncoded
    @POST("/user/login")
    void login(@Field("email") String email, @Field("password") String password, Callback<User> callback);

    /**
     * A GET with eleven query parameters, the token among them, so all of them appear in the
     * request URL. The answer is a list even though a single issue is asked about.
     */
    @GET("/user/is_purchased")
    void getIsUserPurchased(@Query("type") String type, @Query("user_id") String userId, @Query("mag_id") String magId, @Query("issue_id") String issueId,
                            @Query("library_id") String libraryId, @Query("is_preview") String isPreview, @Query("udid") String udid, @Query("dev") String dev,
                            @Query("os") String os, @Query("if_purchased") String ifPurchased, @Query("token") String token, Callback<List<IsIssuePurchased>> callback);

    /**
     * Shares its path with insertSingleIssuePurchase; the two differ only in the fields they send:
     * store here, versus payment mode, receipt, source and device details there.
     */
    @FormUrlEncoded
    @POST("/purchase/issue")
    void insertPurchase(@Field("issue_id") String issueId, @Field("user_id") String userId, @Field("store") String store, @Field("mode") String mode,
                        Callback<Response> callback);

    /**
     * Shares its path with insertSubscriptionDev; this one sends price, while that one sends
     * source and device details instead.
     */
    @FormUrlEncoded
    @POST("/purchase/subscription")
    void insertSubscription(@Field("mag_id") String magId, @Field("sub_id") String subId, @Field("price") String price, @Field("payment_mode") String paymentMode,
                            @Field("receipt") String receipt, @Field("user_id") String userId, @Field("store") String store, @Field("mode") String mode,
                            Callback<Response> callback);

    @FormUrlEncoded
    @POST("/purchase/issue")
    void insertSingleIssuePurchase(@Field("issue_id") String issueId, @Field("user_id") String userId, @Field("payment_mode") String paymentMode,
                                   @Field("mode") String mode, @Field("receipt") String receipt, @Field("source") String source,
                                   @Field("device_type") String deviceType, @Field("device_model") String deviceModel, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/purchase/subscription")
    void insertSubscriptionDev(@Field("mag_id") String magId, @Field("sub_id") String subId, @Field("payment_mode") String paymentMode,
                               @Field("receipt") String receipt, @Field("user_id") String userId, @Field("store") String store, @Field("mode") String mode,
                               @Field("source") String source, @Field("device_type") String deviceType, @Field("device_model") String deviceModel,
                               Callback<Response> callback);

    /**
     * Only the raw Response comes back, so the caller judges success from the status or body
     * itself.
     */
    @FormUrlEncoded
    @POST("/purchase/free_trial")
    void claimFreeTrial(@Field("mag_id") String magId, @Field("user_id") String userId, Callback<Response> callback);

    /**
     * These three reads (other magazines, articles and news feed) all return a raw Response, so
     * each caller parses the JSON body itself.
     */
    @GET("/magazine/other_magazines")
    void getOtherMagazines(@Query("mag_id") String magId, Callback<Response> callback);

    @GET("/magazine/articles")
    void getArticles(@Query("mag_id") String magId, Callback<Response> callback);

    @GET("/feed")
    void getNewsFeed(@Query("feed_id") String feedId, Callback<Response> callback);
}
