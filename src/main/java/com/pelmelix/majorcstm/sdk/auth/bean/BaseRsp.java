package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * Base of the SDK's reply beans.
 */
public class BaseRsp {
}
