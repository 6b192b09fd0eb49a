/*
 * An OkHttp interceptor that logs the URL and parameters of GET requests and of form-encoded POST
 * requests, then passes the request down the chain. For GET it rebuilds the same URL. For a form
 * POST it copies each encoded name and value into a new FormBody, so the request goes out carrying
 * the same data.
 */
package com.brivaza.qrcode.http;

import android.util.Log;

import java.io.IOException;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * describe：请求拦截器
 */
public class RequestInterceptor implements Interceptor {

    private static final String TAG = "RequestInterceptor";
    private final static String METHOD_GET = "GET";
    private final static String METHOD_POST = "POST";
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        HttpUrl.Builder urlBuilder = request.url().newBuilder();
        StringBuilder params = new StringBuilder();

        //获取请求方法
        String method = request.method();
        //get方式
        if(METHOD_GET.equals(method)){
            HttpUrl httpUrl = urlBuilder.build();
            params.append(request.url().toString() + "?");
            Set<String> nameSet = httpUrl.queryParameterNames();
            for(String name : nameSet){
                // The names come from a Set and queryParameter gives the first value, so a
                // repeated name is logged once with its first value.
                String value = httpUrl.queryParameter(name);
                params.append(name + "=" + value + "&");
                Log.d(TAG, "请求参数："+name+"--"+value);
            }
            String temp = params.toString();
            // substring drops the trailing '&', or the '?' when there are no parameters at all.
            Log.d(TAG, "请求--GET："+temp.substring(0,temp.length()-1));
            requestBuilder.url(httpUrl);
        }else if(METHOD_POST.equals(method) && request.body() instanceof FormBody){
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            FormBody oldFormBody = (FormBody) request.body();
            for(int i = 0;i<oldFormBody.size();i++){
                // addEncoded keeps the already-encoded text, so values are not percent-encoded a
                // second time.
                bodyBuilder.addEncoded(oldFormBody.encodedName(i), oldFormBody.encodedValue(i));
            }
            params.append(request.url().toString() + "?");
            FormBody formBody = bodyBuilder.build();
            for (int i = 0;i<formBody.size();i++){
                // name(i) and value(i) return decoded forms, which keeps the log readable.
                params.append(formBody.name(i) + "=" + formBody.value(i)+"&");
                Log.d(TAG, "请求参数："+formBody.name(i)+"--"+formBody.value(i));
            }
            String temp = params.toString();
            Log.d(TAG, "请求--POST："+temp.substring(0,temp.length() -1));
            // Swaps in the copied body; the method stays POST and the headers are unchanged.
            requestBuilder.post(formBody);

        }
        // Other methods, and POST bodies that are not forms (multipart, JSON), go through with an
        // unmodified copy of the request.
        return chain.proceed(requestBuilder.build());
    }
}
