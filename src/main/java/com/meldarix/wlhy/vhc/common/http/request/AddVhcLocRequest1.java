package com.meldarix.wlhy.vhc.common.http.request;

/**
 * The single-fix form of addVhcLoc that ResidentService sends; same fields as AddVhcLocRequest.
 */
public class AddVhcLocRequest1 extends AddVhcLocRequest {

    public AddVhcLocRequest1(int vhcId, String pushId) {
        super(vhcId, pushId);
    }
}
