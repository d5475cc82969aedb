package com.meldarix.wlhy.vhc.safe;

import java.util.LinkedHashMap;

/**
 * The encrypted call: {"method":"Svc.fn","params":{...}}.
 */
public class ApiParam {
    private String method;
    private LinkedHashMap<String, Object> params;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public LinkedHashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(LinkedHashMap<String, Object> params) {
        this.params = params;
    }
}
