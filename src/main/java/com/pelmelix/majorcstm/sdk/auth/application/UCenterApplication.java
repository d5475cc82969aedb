package com.pelmelix.majorcstm.sdk.auth.application;

import android.app.Application;
import android.content.Context;

/**
 * @Title: UCenterApplication
 * @Description: 负责程序配置全局 Application 对象信息
 */
public class UCenterApplication {

    /**
     * A global static holder that nothing here sets; readers see null until some other code
     * assigns it.
     */
    public static Application application;
    public static Context context;

}
