package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * Body of the name-auth picture upload.
 */
public class NameAuthUpImgBean {
}
