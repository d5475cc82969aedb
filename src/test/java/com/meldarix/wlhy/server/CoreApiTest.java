package com.meldarix.wlhy.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The stand-in server's log-in, from a plain HTTP request as any client would send it. */
public class CoreApiTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private HttpURLConnection post(String path, String form) throws IOException {
        URL url = new URL("http://127.0.0.1:" + server.server().port() + "/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static Map<?, ?> body(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return StubServer.GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
        }
    }

    @Test
    public void logsInTheDataFilesDriverAndRefusesAWrongPassword() throws IOException {
        HttpURLConnection ok = post("login", "loginName=13800138000&password=123456");
        Map<?, ?> body = body(ok);
        assertEquals(true, body.get("success"));
        assertEquals(1.0, ((Map<?, ?>) body.get("user")).get("id"));
        Map<?, ?> vhc = (Map<?, ?>) body.get("vhc");
        assertEquals(101.0, vhc.get("vhcId"));
        assertEquals(1.0, vhc.get("userId"));
        assertEquals("豫A12345", vhc.get("plate"));
        assertEquals(32, ok.getHeaderField("SHARETOKEN").length());
        assertTrue(ok.getHeaderField("Set-Cookie").matches("JSESSIONID=\\w+; Path=/"));

        HttpURLConnection wrong = post("login", "loginName=13800138000&password=654321");
        body = body(wrong);
        assertEquals(false, body.get("success"));
        assertEquals("账号或密码错误", body.get("msg"));
        assertNull(wrong.getHeaderField("SHARETOKEN"));
    }
}
