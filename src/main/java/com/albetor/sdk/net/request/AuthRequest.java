package com.albetor.sdk.net.request;

import com.albetor.sdk.crash.DeviceInfo;
import com.albetor.sdk.net.Job;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Authenticates the app's key with the SDK's server, which answers with the config kept for it.
 */
public final class AuthRequest extends Job {
    private final Map<String, String> params;
    private final AuthRequestListener listener;
    private String configJson;
    private AuthResult authResult;

    public AuthRequest(AuthRequestBuilder builder, AuthRequestListener listener) {
        this.params = builder.params;
        this.listener = listener;
    }

    @Override
    public String getKey() {
        return "auth";
    }

    @Override
    protected String getPath() {
        return "maa/auth";
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected void onResult(int status, String body) {
        if (status == 200) {
            configJson = body;
            listener.onSuccess(this);
        } else {
            authResult = new AuthResult(status, body);
            listener.onFailure(this);
        }
    }

    public String getConfigJson() {
        return configJson;
    }

    public Job getJob() {
        return this;
    }

    public AuthResult getAuthResult() {
        return authResult;
    }

    public static final class AuthRequestBuilder {
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public AuthRequestBuilder(DeviceInfo info) {
            if (info != null) {
                params.put("deviceId", info.getDeviceIdCopy());
                params.put("model", info.getModel());
                params.put("manufacturer", info.getManufacturer());
                params.put("os", info.getOsInfo());
                params.put("resolution", info.getResolution());
                params.put("carrier", info.getCarrier());
            }
        }

        public AuthRequestBuilder setAuthKey(String key) {
            params.put("key", key);
            return this;
        }

        public AuthRequestBuilder setNetworkName(String name) {
            params.put("network", name);
            return this;
        }
    }

    public interface AuthRequestListener {
        void onSuccess(AuthRequest request);

        void onFailure(AuthRequest request);
    }

    /**
     * Outcome of a failed auth: the HTTP status (-1 when the server was not reached) and its
     * message. The server refuses an unknown key with 403.
     */
    public static final class AuthResult {
        private final int status;
        private final String message;

        AuthResult(int status, String message) {
            this.status = status;
            this.message = message;
        }

        public boolean isRejected() {
            return status == 403;
        }

        @Override
        public String toString() {
            return status + " " + message;
        }
    }
}
