package com.meldarix.wlhy.vhc.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.meldarix.wlhy.server.CoreApi;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.UserInfo;
import com.meldarix.wlhy.vhc.testing.MainLooper;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** ClientAPI's own protocol against the stand-in server: encryption, token refresh, routing. */
@RunWith(RobolectricTestRunner.class)
public class ClientAPITest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    /** Echoes its parameters, the names of uploaded files and the id of the caller's user. */
    @Before
    public void echoMethod() {
        server.server().method("TestService.echo", request -> {
            Map<String, Object> echo = new LinkedHashMap<>(request.form);
            request.files.forEach((name, files) -> echo.put(name, files.get(0).fileName));
            Map<String, Object> user = server.server().module(CoreApi.class).user(request);
            echo.put("user", user == null ? null : user.get("id"));
            calls.add("server");
            return CoreApi.ok(echo);
        });
    }

    private LinkedHashMap<String, Object> echoCall() {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("methodIdentifier", "TestService.echo");
        params.put("orderId", "A 7&8");
        params.put("accept", true);
        return params;
    }

    private void logIn(int userId) {
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        MyUserManager.getInstance(context).setLoginUserInfo(user);
    }

    private final ClientAPIAbstract.MyHttpRequestCallback recorder = new ClientAPIAbstract.MyHttpRequestCallback() {
        private void add(String call) {
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? call : "off main thread: " + call);
        }

        @Override
        public void onStart() {
            add("start");
        }

        @Override
        public void onSuccess(String body) {
            add("success " + body);
        }

        @Override
        public void onFailure(int code, String msg) {
            add("failure " + code + " " + msg);
        }

        @Override
        public void onFinish() {
            add("finish");
        }
    };

    private BaseResponse reply() {
        for (String call : calls) {
            if (call.startsWith("success ")) {
                return new BaseResponse(call.substring(8));
            }
        }
        throw new AssertionError("no reply in " + calls);
    }

    @Test
    public void encryptedCallGetsATokenForTheUserAndComesBackDecrypted() {
        logIn(1);

        ClientAPI.requestAPIServer(context, echoCall(), recorder);
        MainLooper.idleUntil(() -> calls.contains("finish"));

        BaseResponse response = reply();
        assertTrue(calls.toString(), response.success);
        Map<?, ?> echo = response.getObj(Map.class);
        assertEquals("A 7&8", echo.get("orderId"));
        assertEquals("true", echo.get("accept"));
        assertEquals(1.0, echo.get("user"));
        assertFalse(echo.containsKey("methodIdentifier"));
        assertFalse(ClientAPI.getCurrentToken(context).isEmpty());
        assertFalse(calls.toString(), calls.stream().anyMatch(call -> call.startsWith("off main")));
    }

    @Test
    public void rejectedTokenIsRenewedAndTheCallSentAgain() {
        logIn(1);
        ClientAPI.setCurrentToken(context, "0123456789abcdef");

        ClientAPI.requestAPIServer(context, echoCall(), recorder);
        MainLooper.idleUntil(() -> calls.contains("finish"));

        assertTrue(calls.toString(), reply().success);
        assertEquals(1, calls.stream().filter("server"::equals).count());
        assertEquals(1, calls.stream().filter("finish"::equals).count());
        assertNotEquals("0123456789abcdef", ClientAPI.getCurrentToken(context));
    }

    @Test
    public void aTokenErrorAfterTheRenewalReachesTheCallerInsteadOfAnotherRenewal() {
        logIn(1);
        ClientAPI.setCurrentToken(context, "0123456789abcdef");
        server.server().method("TestService.stale", request -> {
            calls.add("server");
            Map<String, Object> reply = CoreApi.fail("token无效");
            reply.put("code", 9003);
            return reply;
        });
        LinkedHashMap<String, Object> params = echoCall();
        params.put("methodIdentifier", "TestService.stale");

        ClientAPI.requestAPIServer(context, params, recorder);
        MainLooper.idleUntil(() -> calls.contains("finish") || calls.stream().filter("server"::equals).count() > 1);

        assertEquals(calls.toString(), 1, calls.stream().filter("server"::equals).count());
        assertEquals(9003, reply().getCode());
    }

    @Test
    public void offlineFailsWithoutARequestAndAFileGoesPlainToApim() throws IOException {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        ClientAPI.requestAPIServer(context, echoCall(), recorder);
        assertEquals(List.of("start", "finish", "failure 0 " + context.getString(R.string.wifi_no)), calls);

        calls.clear();
        shadowOf(manager).setActiveNetworkInfo(online);
        File file = new File(context.getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        LinkedHashMap<String, Object> params = echoCall();
        params.put("pic", file);
        ClientAPI.requestAPIServer(context, params, recorder);
        MainLooper.idleUntil(() -> calls.contains("finish"));

        Map<?, ?> echo = reply().getObj(Map.class);
        assertEquals("receipt.jpg", echo.get("pic"));
        assertEquals("TestService.echo", echo.get("methodIdentifier"));
        assertEquals("", ClientAPI.getCurrentToken(context));
    }
}
