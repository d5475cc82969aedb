package com.meldarix.wlhy.vhc.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.meldarix.wlhy.vhc.constant.ProductConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services on the server root. Each request carries the stored token (SHARETOKEN
 * header) and session cookie, so the server knows the logged-in driver. JSON numbers arrive as
 * Double in the Map replies.
 */
public class HttpClient {
    private static Context appContext;
    private static Retrofit retrofit;

    static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static <T> T getService(Class<T> service) {
        return retrofit().create(service);
    }

    private static synchronized Retrofit retrofit() {
        String root = ProductConfig.SERVER_ROOT();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(root)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request.Builder request = chain.request().newBuilder();
                            if (appContext != null) {
                                String token = ClientAPI.getCurrentToken(appContext);
                                String session = ClientAPI.getSessionId(appContext);
                                if (!TextUtils.isEmpty(token)) {
                                    request.header("SHARETOKEN", token);
                                }
                                if (!TextUtils.isEmpty(session)) {
                                    request.header("Cookie", session);
                                }
                            }
                            return chain.proceed(request.build());
                        }
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(root)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
