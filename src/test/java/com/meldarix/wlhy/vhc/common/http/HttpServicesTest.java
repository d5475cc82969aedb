package com.meldarix.wlhy.vhc.common.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;

import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.testing.MainLooper;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/** The Retrofit layer as BaseActivity.login uses it. */
@RunWith(RobolectricTestRunner.class)
public class HttpServicesTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    private CommCallBack<Response<Map<String, Object>>> recorder() {
        return new CommCallBack<Response<Map<String, Object>>>() {
            private void add(String call) {
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? call : "off main thread: " + call);
            }

            @Override
            public void onStart() {
                add("start");
            }

            @Override
            public void onNext(Response<Map<String, Object>> response) {
                add("next " + response.headers().get("SHARETOKEN").length() + " " + new BaseResponse(response.body()).success);
            }

            @Override
            public void onCompleted() {
                add("completed");
            }
        };
    }

    @Test
    public void repliesAndFailuresReachTheCallbackOnTheMainThread() {
        Map<String, Object> form = new HashMap<>();
        form.put("loginName", "13800138000");
        form.put("password", "123456");
        HttpServices.execute(context, recorder(), HttpClient.getService(ApiService.class).login(form));
        MainLooper.idleUntil(() -> calls.contains("completed"));
        assertEquals(List.of("start", "next 32 true", "completed"), calls);

        calls.clear();
        server.server().stop();
        HttpServices.execute(context, recorder(), HttpClient.getService(ApiService.class).login(form));
        MainLooper.idleUntil(() -> calls.contains("completed"));
        assertEquals(List.of("start", "completed"), calls);
    }
}
