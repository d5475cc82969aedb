/*
 * Hosts a web page inside an activity, configures its web view, bridges JavaScript calls to native
 * code and reacts to custom callback URLs. initView wires the views, sets up the web settings,
 * installs the bridge handlers and clients, and then waits for EsignSdk initialization. Only when
 * that succeeds does processExtraData pick a URL from the intent data or extra and load it. The
 * companion's curContext holds the latest created or resumed instance, and the web view client
 * uses it for toasts and to finish the page. A video recorded by PreviewActivity comes back
 * through onActivityResult and is sent to the page as a base64 data URI.
 */
package com.belretra.esignsdk.h5

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.belretra.base.base.BaseActivity
import com.belretra.esignsdk.EsignSdk
import com.belretra.esignsdk.R
import com.belretra.esignsdk.data.AuthEvent
import com.belretra.esignsdk.h5.base.BaseWebViewClient
import com.belretra.esignsdk.h5.handle.CloseBridgeHandler
import com.belretra.esignsdk.h5.handle.NotificationBridgeHandler
import com.belretra.esignsdk.h5.handle.RouterBridgeHandler
import com.belretra.esignsdk.h5.jsbridge.BridgeWebView
import com.belretra.esignsdk.h5.view.X5WebView
import com.belretra.esignsdk.video.PreviewActivity

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import esign.sdk.core.util.Base64Util
import esign.sdk.core.util.FileUtils
import esign.sdk.core.util.WebHelper

/**
 * This instance is the click listener for both title controls, so onClick must tell them apart by
 * view id.
 */
class H5Activity : BaseActivity(), View.OnClickListener {

    private var mBack: ImageView? = null
    private var mClose: TextView? = null
    private var rlTitle: RelativeLayout? = null
    private var llException: LinearLayout? = null
    private var mWebView: X5WebView? = null
    private var mTitle: TextView? = null

    /**
     * Holds the first URL taken from the url extra. It is set only while still null, so a later
     * onNewIntent keeps the earlier value, and the data-URI path never sets it.
     */
    var curUrl: String? = null

    override fun initData() {

    }

    override fun initView() {
        // Published before the bridge and clients are built, so URL handling for this page can
        // reach this instance.
        curContext = this
        mWebView = findViewById<X5WebView>(com.belretra.esignsdk.R.id.webview)
        llException = findViewById<LinearLayout>(com.belretra.esignsdk.R.id.ll_exception)
        mTitle = findViewById<TextView>(com.belretra.esignsdk.R.id.tv_title)
        rlTitle = findViewById<RelativeLayout>(com.belretra.esignsdk.R.id.rl_title)
        mBack = findViewById<ImageView>(com.belretra.esignsdk.R.id.back)
        mBack?.setOnClickListener(this)
        mClose = findViewById<TextView>(com.belretra.esignsdk.R.id.close)
        mClose?.setOnClickListener(this)

        val webSetting = mWebView!!.settings
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        // 8 MiB, that is 1024 * 1024 * 8 = 8,388,608 bytes.
        webSetting.setAppCacheMaxSize(1024 * 1024 * 8)

        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true

        webSetting.allowFileAccess = true
        webSetting.setAppCacheEnabled(true)
        val appCachePath = application.cacheDir.absolutePath
        webSetting.setAppCachePath(appCachePath)
        webSetting.databaseEnabled = true
        // Loads from the network rather than the HTTP cache, while app cache, DOM storage and
        // databases stay enabled.
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE

        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //开启调试支持
            // Remote debugging follows the app's debuggable flag: flags and FLAG_DEBUGGABLE is
            // nonzero only for debuggable builds.
            WebView.setWebContentsDebuggingEnabled(0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        }

        // Bridge handlers and clients are installed before any page loads, and a page loads here
        // only after SDK init succeeds.
        setJSBridge()
        WebHelper.getInstance().init(mWebView, applicationContext)
        EsignSdk.getInstance().init(this, object : EsignSdk.OnInitListener {
            override fun onFail() {
                // On failure the error layout replaces the web view and no URL is loaded.
                llException?.visibility = View.VISIBLE
                mWebView?.visibility = View.GONE
            }

            override fun onSuccess() {
                mWebView?.visibility = View.VISIBLE
                llException?.visibility = View.GONE
                processExtraData()
            }
        })
    }

    private fun processExtraData() {
        val data = intent.data
        if (data != null) {
            val realnameUrl = data.getQueryParameter("realnameUrl")
            if (!TextUtils.isEmpty(realnameUrl)) {
                try {
                    mWebView!!.loadUrl(URLDecoder.decode(realnameUrl, "utf-8"))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }else{
            val url = intent.getStringExtra(URL)
            // A URL starting with alipay is handed to another app through ACTION_VIEW and the web
            // view loads nothing. If starting it throws, the exception is swallowed and the URL is
            // loaded in the web view instead.
            if(url.startsWith("alipay")){
                try {
                    val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                    startActivity(intent)
                    return
                }catch (e: Exception ){}
            }
            if(curUrl == null){
                curUrl = url
            }
            mWebView!!.loadUrl(url)
        }
    }

    private fun setJSBridge() {
        // Cookies are set up before the handlers are registered. Third-party cookies are enabled
        // only on API 21 and above.
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true)
        }
        cookieManager.setAcceptCookie(true)
        // install js handler to received js callback to native
        mWebView?.registerHandler("router", RouterBridgeHandler(this))
        mWebView?.registerHandler("notification", NotificationBridgeHandler(this, object : NotificationBridgeHandler.OnNotification {
            override fun businessResult(businessResult: String?) {
                val authEvent = AuthEvent()
                authEvent.result = businessResult
                // Goes to subscribers of the default EventBus, and the activity stays open.
                EventBus.getDefault().post(authEvent)
            }

            override fun backToFinish() {
                finish()
            }

            override fun record(actionList: String?) {
                recordVideo(actionList)
            }
        }))
        mWebView?.registerHandler("close", CloseBridgeHandler(this))
        // The cast requires the X5WebView to be a BridgeWebView. The view client handles
        // custom-scheme URLs, and the chrome client handles titles and file choosers.
        mWebView?.setWebViewClient(MyWebViewClient(this, mWebView as BridgeWebView))
        mWebView?.setWebChromeClient(H5FaceWebChromeClient(this))
    }

    fun recordVideo(actionList: String?) {
        val intent = Intent(this, PreviewActivity::class.java)
        intent.putExtra("actionList", actionList)
        // Request code 18 is matched in onActivityResult, which routes the recorded file to
        // uploadFile.
        startActivityForResult(intent, 18)
    }

    override fun layoutId(): Int {
        return R.layout.activity_h5
    }


    /**
     * Finishes directly and skips the web history.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onResume() {
        super.onResume()
        curContext = this
    }

    override fun onDestroy() {
        // Clears the shared reference only if it still points here, so destroying an older
        // instance does not wipe a newer one.
        if (curContext === this) {
            curContext = null
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so processExtraData reads the new data or extra, not the one
        // that created the activity.
        setIntent(intent)
        processExtraData()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // WebHelper gets first claim on every result, and only results it does not consume reach
        // the recording check.
        if (WebHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return
        }
        if (requestCode == 18 && resultCode == Activity.RESULT_OK && data != null) {
            val fileName = data.getStringExtra("fileName")
            uploadFile(fileName)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded without their codes or grants; WebHelper receives only
        // this activity.
        WebHelper.getInstance().onRequestPermissionsResult(this)
    }

    override fun setNoTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun start() {}
    override fun onClick(view: View?) {
        // Back with history goes one page back, while back without history and close both finish.
        // Any other view, or null, does nothing.
        if (view != null && view.id == R.id.back) {
            if (mWebView!!.canGoBack()) {
                mWebView?.goBack()
                return
            }
        }else {
            if (null == view || view.id != R.id.close) return
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView!!.canGoBack()) {
                mWebView!!.goBack()
            } else {
                finish()
            }
            // Returns true so the back key is consumed here and does not reach the default
            // handling.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reads the whole file into memory, base64-encodes it and sends {"file":
     * "data:video/mp4;base64,..."} to the page's getRecordFile handler. The response callback
     * ignores any reply.
     */
    fun uploadFile(fileName: String) {
        val file = File(fileName)
        val bytes = FileUtils.convertByteArray(file)
        val base64 = Base64Util.encode(bytes)
        val jsonObject = JSONObject()
        jsonObject.put("file", ENCODE_TITLE + base64)
        mWebView?.callHandler(H5_FUNC, jsonObject.toString()) { }
    }


    /**
     * Returning true means the app handled the URL itself, and false lets the web view load it.
     */
    class MyWebViewClient(activity: Activity, webView: BridgeWebView) : BaseWebViewClient(activity, webView) {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            // http and https URLs are loaded into this same view rather than an external browser,
            // and the method then returns true.
            if(uri.scheme == "http"|| uri.scheme == "https"){
                view.loadUrl(url)
            }else if(uri.scheme == "js" || uri.scheme == "jsbridge"){
                // When there is no signResult parameter, a tsignCode of "0" picks the success
                // message; any other value, or no value, picks the failure one.
                if (uri.authority == "signCallback") { //电子签章
                    if (url.contains("signResult")) {
                        val signResult = uri.getBooleanQueryParameter("signResult", false)
                        val intent = Intent()
                    } else {
                        val status = "0" == uri.getQueryParameter("tsignCode")
                        val tips = if (status) "签署成功" else "签署失败"
                        Toast.makeText(curContext, "签署结果： $tips", Toast.LENGTH_LONG).show()
                    }
                }
                // tsignRealBack with status=true shows a success toast and finishes the current
                // H5Activity. With status false or missing, control reaches the final return true,
                // so the URL is swallowed without loading.
                if (uri.authority == "tsignRealBack") { //实名认证
                    val verifycode = uri.getQueryParameter("verifycode")
                    if (null != verifycode) {
                        verifycode
                    }
                    val status = uri.getBooleanQueryParameter("status", false)
                    if (status) {
                        Toast.makeText(curContext, "认证成功", Toast.LENGTH_LONG).show()
                        if (curContext is H5Activity) {
                            (curContext as H5Activity?)!!.finish()
                        }
                        return true
                    }
                }
            }else if (url.startsWith(SCHEMA_REAL)) {
                uri.getQueryParameter("verifycode")
                val status = uri.getBooleanQueryParameter("status", false)
                if (status) {
                    Toast.makeText(curContext, "认证成功", Toast.LENGTH_LONG).show()
                    if (curContext is H5Activity) {
                        (curContext as H5Activity?)!!.finish()
                        return true
                    }
                }
            }else if (url.startsWith(SCHEMA_SIGN)) {
                if (url.contains("signResult")) {
                    val signResult = uri.getBooleanQueryParameter("signResult", false)
                    Toast.makeText(curContext, "type:sign：  signResult = $signResult", Toast.LENGTH_LONG).show()
                } else {
                    val status = "0" == uri.getQueryParameter("tsignCode")
                    val tips = if (status) "签署成功" else "签署失败"
                    Toast.makeText(curContext, "签署结果： $tips", Toast.LENGTH_LONG).show()
                }
                if (curContext is H5Activity) {
                    (curContext as H5Activity?)!!.finish()
                }
                return true
            }else if(uri.scheme == "alipays"){// 支付宝
                try {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    val content_url = Uri.parse(url)
                    intent.data = content_url
                    curContext?.startActivity(intent)
                }catch (e: Exception){
                    e.printStackTrace()
                    return false
                }
                return true
            }else {
                // Any other scheme is left to the web view.
                return false
            }
            return true
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Every SSL error cancels the request, so a page with a certificate problem does not
            // load.
            handler.cancel()
        }

        override fun onLoadResource(view: WebView, url: String) {
            super.onLoadResource(view, url)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
        }
    }



    /**
     * Only titles and file choosers change behavior here; the JS dialog and console overrides
     * defer to the defaults.
     */
    class H5FaceWebChromeClient(private val activity: Activity) : WebChromeClient() {

        override fun onJsConfirm(webView: WebView, s: String, s1: String, jsResult: JsResult): Boolean {
            return super.onJsConfirm(webView, s, s1, jsResult)
        }

        override fun onJsPrompt(webView: WebView, s: String, s1: String, s2: String, jsPromptResult: JsPromptResult): Boolean {
            return super.onJsPrompt(webView, s, s1, s2, jsPromptResult)
        }

        @TargetApi(8)
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            return super.onConsoleMessage(consoleMessage)
        }

        /**
         * Shows the page title in the header, but only when the host activity is an H5Activity.
         */
        override fun onReceivedTitle(webView: WebView, title: String) {
            (activity as? H5Activity)?.mTitle?.setText(title)
        }

        @TargetApi(21)
        override fun onShowFileChooser(webView: WebView, valueCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            // Returning true takes over the chooser, and under WebView's contract valueCallback
            // must then be answered; it is handed to WebHelper here.
            WebHelper.getInstance().onShowFileChooser(webView, valueCallback, activity, fileChooserParams)
            return true
        }

        /**
         * These openFileChooser overloads pass the callback and accept type to WebHelper. The
         * early return makes no difference, since nothing follows it.
         */
        override fun openFileChooser(uploadMsg: ValueCallback<Uri?>?, acceptType: String?, capture: String?) {
            if (WebHelper.getInstance().openFileChooser(uploadMsg, acceptType, activity)) {
                return
            }
        }

        fun openFileChooser(uploadMsgs: ValueCallback<Uri?>?, acceptType: String?) {
            if (WebHelper.getInstance().openFileChooser(uploadMsgs, acceptType, activity)) {
                return
            }
        }

    }

    interface onResultListener {
        fun result(result: String)
    }

    companion object {
        /**
         * Shared by all instances and holds an Activity reference, which is why onDestroy clears
         * it.
         */
        var curContext: Context? = null

        @JvmStatic
        fun startActivity(context: Activity, url: String) {
            val intent = Intent(context, H5Activity::class.java)
            intent.putExtra(URL, url)
            context.startActivityForResult(intent, EsignSdk.REQUEST_CODE_H5)
        }

        val URL = "url"
        /**
         * Name of the page-side bridge handler that receives the recorded video.
         */
        val H5_FUNC = "getRecordFile"
        val ENCODE_TITLE = "data:video/mp4;base64,"
        val SCHEMA_REAL = "esign://demo/realBack"
        val SCHEMA_SIGN = "esign://demo/signBack"
    }
}
