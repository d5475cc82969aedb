package com.pelmelix.majorcstm.sdk.auth.retorfit.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmelix.majorcstm.sdk.auth.constant.UCenterConstant;
import com.pelmelix.majorcstm.sdk.auth.retorfit.ResponseErrorBean;
import com.pelmelix.majorcstm.sdk.auth.retorfit.ResultCallback;
import com.pelmelix.majorcstm.sdk.auth.utils.ALog;
import com.pelmelix.majorcstm.sdk.auth.utils.UserCenterConfig;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * One POST of a JSON body to the SDK's server. The reply is the envelope {status, message, data}:
 * status VEHICLE_STATUS_SUCCESS goes to onSuccess with data read as the callback's type, any other
 * status and any failed exchange to onError. Callbacks run on the main thread.
 */
public class RetrofitRequest {

    private static final String TAG = "RetrofitRequest";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=UTF-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    interface Service {
        @POST
        Call<ResponseBody> post(@Url String path, @HeaderMap Map<String, String> headers, @Body RequestBody body);
    }

    private final String baseUrl;
    private final String path;
    private final Map<String, String> headers = new HashMap<>();

    private RetrofitRequest(String baseUrl, String path) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.path = path;
        setTicket(UserCenterConfig.ticket);
    }

    public static RetrofitRequest build(String baseUrl, String path) {
        return new RetrofitRequest(baseUrl, path);
    }

    public RetrofitRequest setTicket(String ticket) {
        if (ticket != null) {
            headers.put("ticket", ticket);
        }
        return this;
    }

    public RetrofitRequest setBizLineMerchantCode(String merchantCode) {
        if (merchantCode != null) {
            headers.put("bizLineMerchantCode", merchantCode);
        }
        return this;
    }

    public <T> void request(Object body, final ResultCallback<T> callback) {
        final Type dataType = dataType(callback);
        Service service = new Retrofit.Builder().baseUrl(baseUrl).client(CLIENT).build().create(Service.class);
        RequestBody requestBody = RequestBody.create(JSON_TYPE, body == null ? "{}" : JSON.toJSONString(body));
        service.post(path, headers, requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        deliverError(callback, "-1", "服务异常(" + response.code() + ")");
                        return;
                    }
                    JSONObject envelope = JSON.parseObject(response.body().string());
                    final String status = envelope.getString("status");
                    final String message = envelope.getString("message");
                    if (!UCenterConstant.VEHICLE_STATUS_SUCCESS.equals(status)) {
                        deliverError(callback, status, message);
                        return;
                    }
                    Object raw = envelope.get("data");
                    final T data = read(raw, dataType);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(status, message, data);
                        }
                    });
                } catch (Exception e) {
                    ALog.e(TAG, path + " " + e);
                    deliverError(callback, "-1", "数据解析失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ALog.e(TAG, path + " " + t);
                deliverError(callback, "-1", "网络不给力");
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Object raw, Type type) {
        if (raw == null) {
            return null;
        }
        if (type == String.class) {
            return (T) (raw instanceof String ? raw : JSON.toJSONString(raw));
        }
        return JSON.parseObject(JSON.toJSONString(raw), type);
    }

    private static Type dataType(ResultCallback<?> callback) {
        for (Type type : callback.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ResultCallback.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return String.class;
    }

    private static void deliverError(final ResultCallback<?> callback, String status, String message) {
        final ResponseErrorBean error = new ResponseErrorBean();
        error.setStatus(status);
        error.setMessage(message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
