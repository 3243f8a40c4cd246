/*
 * Declares the backend endpoints as a Retrofit interface, so each method is a POST that returns a
 * Call which does nothing until the caller executes or enqueues it. The base URL comes from the
 * Retrofit that creates the implementation, such as the one from ApiClient. Most endpoints send
 * form-encoded fields, while the three multipart ones carry images or videos. Every method takes a
 * map named headers, but it is bound with @QueryMap, so its entries go into the URL query string
 * and not into HTTP headers. Where an api_token is sent, form endpoints pass it as a field and
 * multipart endpoints pass it as a second query map.
 */
package ir.galvodex.HamBaziSho.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

import ir.galvodex.HamBaziSho.Models.Response.ActorListResponse;
import ir.galvodex.HamBaziSho.Models.Response.CheckStateRegisterInScenarioResponse;
import ir.galvodex.HamBaziSho.Models.Response.GetActorVideoInfoResponse;
import ir.galvodex.HamBaziSho.Models.Response.GetBestUsersResponse;
import ir.galvodex.HamBaziSho.Models.Response.GetRulesResponse;
import ir.galvodex.HamBaziSho.Models.Response.GetScenarioInfoResponse;
import ir.galvodex.HamBaziSho.Models.Response.GetUnreadMessageCountResponse;
import ir.galvodex.HamBaziSho.Models.Response.GetUserVideoInfoResponse;
import ir.galvodex.HamBaziSho.Models.Response.GetVersionInfoResponse;
import ir.galvodex.HamBaziSho.Models.Response.GlobalMessagesResponse;
import ir.galvodex.HamBaziSho.Models.Response.InvitorResponse;
import ir.galvodex.HamBaziSho.Models.Response.LikeVideoResponse;
import ir.galvodex.HamBaziSho.Models.Response.MainPageResponse;
import ir.galvodex.HamBaziSho.Models.Response.MyMessageesResponse;
import ir.galvodex.HamBaziSho.Models.Response.MyVideoListResponse;
import ir.galvodex.HamBaziSho.Models.Response.SetAllMessageStateToReadResponse;
import ir.galvodex.HamBaziSho.Models.Response.UploadVideoResponse;
import ir.galvodex.HamBaziSho.Models.Response.UserResponse;
import ir.galvodex.HamBaziSho.Models.Response.UserVideoListResponse;
import ir.galvodex.HamBaziSho.Models.Response.VerificationCodeResponse;
import ir.galvodex.HamBaziSho.Models.UserGeneralInfoResponse;

import java.util.Map;

public interface ApiService {

    /**
     * Sends actor_id and api_token as form fields. The int is written as its decimal text.
     */
    @FormUrlEncoded
    @POST("checkStateRegisterInScenario")
    Call<CheckStateRegisterInScenarioResponse> checkStateRegisterInScenario(
            @Field("actor_id") int actor_id,
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    /**
     * The image part has no name in the annotation, so the caller must build the
     * MultipartBody.Part with its own form name. gender is a plain Integer, so Retrofit turns it
     * into a part body through the converter factory, which is Gson with ApiClient. The two query
     * maps are merged into one query string.
     */
    @Multipart
    @POST("updateInfoRegisterScenario")
    Call<UserResponse> updateRegisterScenarioInfo(
            @Part MultipartBody.Part profile_image,
            @Part("first_name") RequestBody first_name,
            @Part("last_name") RequestBody last_name,
            @Part("email") RequestBody email,
            @Part("birth") RequestBody birth,
            @Part("gender") Integer gender,
            @QueryMap Map<String, String> apiToken,
            @QueryMap Map<String, String> headers
    );


    /**
     * content and thumbnail are parts that the caller has already named. scenario_id goes through
     * the converter like gender above, and message is sent as a raw RequestBody.
     */
    @Multipart
    @POST("uploadVideo")
    Call<UploadVideoResponse> uploadVideo(
            @Part MultipartBody.Part content,
            @Part MultipartBody.Part thumbnail,
            @Part("scenario_id") Integer scenario_id,
            @Part("message") RequestBody message,
            @QueryMap Map<String, String> apiToken,
            @QueryMap Map<String, String> headers
    );


    /**
     * Sends only the image part. The token travels in the query string, not in the body.
     */
    @Multipart
    @POST("updateProfilePic")
    Call<UserResponse> updateProfilePic(
            @Part MultipartBody.Part profile_image,
            @QueryMap Map<String, String> apiToken,
            @QueryMap Map<String, String> headers
    );


    /**
     * The Java name differs from the server path getScenario. page is sent as text, so the caller
     * formats the number.
     */
    @FormUrlEncoded
    @POST("getScenario")
    Call<GetActorVideoInfoResponse> getActorVideoInfo(
            @Field("page") String page,
            @Field("actor_id") int actor_id,
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    /**
     * Sends every profile field in one form. gender, education and province are ints, while city
     * and job are strings.
     */
    @FormUrlEncoded
    @POST("updateUserProfile")
    Call<UserResponse> updateUserProfile(
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("email") String email,
            @Field("national_code") String national_code,
            @Field("birth") String birth,
            @Field("gender") int gender,
            @Field("education") int education,
            @Field("job") String job,
            @Field("province") int province,
            @Field("city") String city,
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    /**
     * Sends no api_token, like registerWithMobile below. It posts the mobile number, the code and
     * fb_token, and gets a UserResponse back.
     */
    @FormUrlEncoded
    @POST("checkAuthCode")
    Call<UserResponse> checkAuthCode(
            @Field("mobile") String mobile,
            @Field("code") String code,
            @Field("fb_token") String fb_token,
            @QueryMap Map<String, String> headers
    );

    @FormUrlEncoded
    @POST("like")
    Call<LikeVideoResponse> likeVideo(
            @Field("vid_id") String vid_id,
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    /**
     * The only field is mobile, and the reply is a VerificationCodeResponse.
     */
    @FormUrlEncoded
    @POST("registerWithMobile")
    Call<VerificationCodeResponse> registerWithMobile(
            @Field("mobile") String mobile,
            @QueryMap Map<String, String> headers
    );

    @POST("lastVersionInfo")
    Call<GetVersionInfoResponse> getLastVersionInfo(
            @QueryMap Map<String, String> headers
    );


    /**
     * The server path getFileDataOfScenario differs from the Java name. scenario_id is an int
     * field.
     */
    @FormUrlEncoded
    @POST("getFileDataOfScenario")
    Call<GetScenarioInfoResponse> getScenarioFileData(
            @Field("scenario_id") int scenario_id,
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    /**
     * Maps to the server path getInputData. vid_id is an int here, while likeVideo sends vid_id as
     * a String.
     */
    @FormUrlEncoded
    @POST("getInputData")
    Call<GetUserVideoInfoResponse> getUserVideoInfo(
            @Field("page") String page,
            @Field("vid_id") int vid_id,
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    /**
     * The Java parameter text is sent under the form name data. The reply type is the same one
     * that getUsersVideos returns.
     */
    @FormUrlEncoded
    @POST("searchInputData")
    Call<UserVideoListResponse> searchUserVideos(
            @Field("page") String page,
            @Field("api_token") String api_token,
            @Field("data") String text,
            @QueryMap Map<String, String> headers
    );


    /**
     * Shares ActorListResponse with getChildActorsList, so both lists parse the same way.
     */
    @FormUrlEncoded
    @POST("actorsList")
    Call<ActorListResponse> getActorsList(
            @Field("page") String page,
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    @FormUrlEncoded
    @POST("mainPageContent")
    Call<MainPageResponse> getMainPageContent(
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    @FormUrlEncoded
    @POST("childActorsList")
    Call<ActorListResponse> getChildActorsList(
            @Field("page") String page,
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    /**
     * The reply type comes from the Models package, not from Models.Response like the others.
     */
    @FormUrlEncoded
    @POST("generalProfileInfo")
    Call<UserGeneralInfoResponse> getGeneralProfileInfo(
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    @FormUrlEncoded
    @POST("myVideoList")
    Call<MyVideoListResponse> getMyVideoList(
            @Field("page") String page,
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    @FormUrlEncoded
    @POST("myMessages")
    Call<MyMessageesResponse> getMyMessages(
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    @FormUrlEncoded
    @POST("setInvitor")
    Call<InvitorResponse> setInvitor(
            @Field("mobile") String mobile,
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    @FormUrlEncoded
    @POST("globalMessages")
    Call<GlobalMessagesResponse> getGlobalMessages(
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    /**
     * Paged like searchUserVideos, but without a search text.
     */
    @FormUrlEncoded
    @POST("usersVideos")
    Call<UserVideoListResponse> getUsersVideos(
            @Field("page") String page,
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    @FormUrlEncoded
    @POST("countUnSeenMessages")
    Call<GetUnreadMessageCountResponse> getUnseenMessageCount(
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    /**
     * The server path readMessages carries only the token in the body.
     */
    @FormUrlEncoded
    @POST("readMessages")
    Call<SetAllMessageStateToReadResponse> setAllMessagesRead(
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    @FormUrlEncoded
    @POST("rules")
    Call<GetRulesResponse> getRules(
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    @FormUrlEncoded
    @POST("getUserInfo")
    Call<UserResponse> getUserInfo(
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );

    @FormUrlEncoded
    @POST("top5UsersByPoint")
    Call<GetBestUsersResponse> getTop5UsersByPoint(
            @Field("api_token") String api_token,
            @QueryMap Map<String, String> headers
    );
}
