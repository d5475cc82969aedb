package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * One check of a saved authentication.
 */
public class AuthBaseRsp {
}
