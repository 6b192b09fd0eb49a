/*
 * Declares the Retrofit calls the app makes. Relative paths resolve against the client's base URL,
 * while checkUpdate and getConfig give absolute URLs that replace it. home and sky return a Call
 * that the caller must execute; the rest return RxJava Observables, which send the request only
 * when subscribed. download takes its full URL at call time.
 */
package com.brivaza.qrcode.http;

import com.brivaza.qrcode.bean.CommonConfigBean;
import com.brivaza.qrcode.bean.UpdateBean;
import com.brivaza.qrcode.features.template.QrcodeTemplateStrategy;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface BaseApi {

    @GET("home")
    Call<String> home(@Query("name") String name);

    @GET("https://app-server.example/picture-edit/app/info")
    Observable<UpdateBean> checkUpdate();

    /**
     * The form field sent is named sky; the Java parameter's name does not reach the request.
     */
    @FormUrlEncoded
    @POST("sky")
    Call<ResponseBody> sky(@Field("sky") String sharedPreferences);

    /**
     * 获取模板列表
     * urlName = category
     */
    @GET("qrcode/list")
    Observable<CommonBean<List<QrcodeTemplateStrategy>>> getTemplateList(@Query("category") String category);

    /**
     * 自定义模板
     */
    @Multipart
    @POST("qrcode/add")
    Observable<CommonBean> uploadTemplate(@Part MultipartBody.Part qrcodePart,
                                          @Part MultipartBody.Part backPart,
                                          @PartMap Map<String, RequestBody> params);

    /**
     * The body is sent exactly as built by the caller; this header only declares its type as JSON.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("qrcode/feedbackAdd")
    Observable<CommonBean> feedback(@Body RequestBody params);

    /**
     * This is also an absolute URL that bypasses the base URL.
     */
    @GET("https://app-server.example/picture-edit/app/getExact")
    Observable<CommonConfigBean> getConfig(@Query("ckey") String ckey);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String fileUrl);
}
