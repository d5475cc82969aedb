/*
 * Builds and sends the app's HTTP requests to a server whose root comes from ProductConfig, using
 * either plain endpoints (apim, batch, base, upload) or an encrypted endpoint. Most business
 * wrappers write a methodIdentifier into the parameter map and pass it to requestServer from
 * ClientAPIAbstract. requestServerByType routes by type, and sends maps without File values
 * through handlerMsgTo, which encrypts them with an AES key derived from the stored token and the
 * user id and then signs them. The token and session id live in one SharedPreferences file. When
 * no token is stored, or the server returns code 9003 or 9004, a token is fetched from
 * AppSecurityService.getToken and the request is sent again through ToRequestCallback or
 * RequestTokenAndRepost.
 */
package com.meldarix.wlhy.vhc.common.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.common.util.DeviceUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.util.L;
import com.meldarix.wlhy.vhc.common.util.MD5Util;
import com.meldarix.wlhy.vhc.common.util.StringUtils;
import com.meldarix.wlhy.vhc.constant.ProductConfig;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.MyUser;
import com.meldarix.wlhy.vhc.safe.AES;
import com.meldarix.wlhy.vhc.safe.ApiParam;
import com.meldarix.wlhy.vhc.safe.HashUtils;
import com.meldarix.wlhy.vhc.safe.IntefBlur;
import com.meldarix.wlhy.vhc.safe.SHA1;

import java.io.File;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * All methods are static and the constructor is private, so the class is used only through its
 * static members and nested callback classes.
 */
public class ClientAPI extends ClientAPIAbstract {

	//-- 公钥私钥，这里使用创蓝253平台申请的账号密码
	public static final String APP_ID_SY = "YOUR_APP_ID";
	public static final String APP_KEY_SY = "YOUR_APP_KEY";
    //--
	public static final String TENCENT_REFERER = "YOUR_TENCENT_MAP_KEY";
	
	/**
	 * These segments are appended to SERVER_ROOT + SERVER_URL to form the hosts below, and APIM,
	 * BATCH and BASE are also the requestType values that requestServerByType compares against.
	 */
	public static final String EN = "en";
	public static final String APIM = "apim";
	public static final String BATCH = "batch";
	public static final String BASE = "base";

	/**
	 * setCurrentToken, getCurrentToken, setSessionId and getSessionId all open this file in
	 * MODE_MULTI_PROCESS, so they read and write the same store.
	 */
	private static final String APP_SHARED_PREFERENCES = "smt_share";
	private static final String TAG = "ClientAPI";
	private static final String TOKEN = "token"; // 用户Token
	private static final String SESSIONID = "sessionid";
	public static final String APP_WLHY_VHC = "app-wlhy-vhc";

    public static final boolean LOG = true;
	
	public final static String SERVER_URL = "/gsh-server-http/";
	/**
	 * Both values are read from ProductConfig once, at class load, so every host built from them
	 * below stays fixed for the life of the process.
	 */
	public static final String SERVER_HTTP = ProductConfig.SERVER_HTTP();
    public static final String SERVER_ROOT = ProductConfig.SERVER_ROOT();
	public static final String SERVER_VERSION = "正式版";

	public static  final String SERVER_HTTP_SY = SERVER_ROOT;
	
	
	public static final String RES_BANK_ICON = "/images/bank/";
	public static final String PIC_GET = "filestorage/";

	/**
	 * Built on SERVER_HTTP, whereas the other resource URLs here are built on SERVER_ROOT.
	 */
	public static final String FILE_PATH = SERVER_HTTP+"/filestorage/";

	public static final String PIC_EWM = "/remoting/static/images/erwm/ytyewm.jpg";
	
	public static final String BANNER_LINK = SERVER_ROOT + "/crm/cm/board/preview.action";
	
	public static final String PROTOCOL = SERVER_ROOT + "pro/appRegistPro"; // 协议
	/**
	 * EN_HOST is SERVER_ROOT followed by "/gsh-server-http/en", and the other three hosts follow
	 * the same pattern with their own segment.
	 */
	private final static String EN_HOST = SERVER_ROOT + SERVER_URL+ EN; // 加密
	private final static String API_HOST = SERVER_ROOT + SERVER_URL+ APIM; // APIM
	private final static String BATCH_HOST = SERVER_ROOT + SERVER_URL+ BATCH; // 打包
	private final static String BASE_HOST = SERVER_ROOT + SERVER_URL+ BASE;
	
	public static final String PIC_UPLOAD = "file/upload4mobile"; // 上传
	/**
	 * uploadFile posts to this URL.
	 */
	public static final String PIC_UPLOAD_HOST =SERVER_ROOT + PIC_UPLOAD;
	public static final String URL_IMG_DOWN = SERVER_ROOT + PIC_GET;
	public static final String URL_BANK_ICON_DOWN = SERVER_ROOT + RES_BANK_ICON;

	public static final String PIC_YTY_EWM = SERVER_ROOT + PIC_EWM;
	
	//--百度OCR解析的控制台上显示的2个字段
    public static final String OCR_AK = ProductConfig.ocr().OCR_AK;
    public static final String OCR_SK = ProductConfig.ocr().OCR_SK;
    //--定位SDK的控制台上显示的3个字段
	public static final String APP_ID = ProductConfig.locationApi().APP_ID;
    public static final String APP_SECURITY = ProductConfig.locationApi().APP_SECURITY;
	public static final String ENTER_PRISESENDER_CODE = ProductConfig.locationApi().ENTER_PRISESENDER_CODE;
	public static final String ENVIRONMENT = ProductConfig.locationApi().ENVIRONMENT;

	
	/**
	 * The id is appended as it is, so id_bn 42 gives BANNER_LINK + "?pageId=42".
	 */
	public static String getBannerLink(long id_bn){
		return BANNER_LINK + "?pageId="+id_bn;
	}
	
	/**
	 * commit() writes synchronously, so the token is on disk before the next request reads it.
	 */
	public static void setCurrentToken(Context context,String token){
		SharedPreferences.Editor editor = context.getSharedPreferences(APP_SHARED_PREFERENCES, Context.MODE_MULTI_PROCESS).edit();
		// Writing an empty string is how BusinessRequestCallback clears the token, which sends
		// requestServerByType down the token-fetch route until a new token is stored.
		editor.putString(TOKEN, token);
		editor.commit();
	}

	public static String getCurrentToken(Context context) {
		// Returns "" when no token has been stored, and requestServerByType checks for that case
		// with TextUtils.isEmpty.
		return context.getSharedPreferences(APP_SHARED_PREFERENCES, Context.MODE_MULTI_PROCESS).getString(TOKEN, "");
	}

	/**
	 * The session id shares the preferences file with the token and is committed synchronously in
	 * the same way.
	 */
	public static void setSessionId(Context context,String sessionId){
		SharedPreferences.Editor editor = context.getSharedPreferences(APP_SHARED_PREFERENCES, Context.MODE_MULTI_PROCESS).edit();
		editor.putString(SESSIONID, sessionId);
		editor.commit();
	}

	public static String getSessionId(Context context) {
		return context.getSharedPreferences(APP_SHARED_PREFERENCES, Context.MODE_MULTI_PROCESS).getString(SESSIONID, "");
	}
	
	private ClientAPI() {
	
	}

	/**
	 * With no network it calls onFailure and then onFinish without calling onStart. Otherwise
	 * mobile and password go to API_HOST as ordinary map entries, not through the encrypted route.
	 */
	public static void login(Context context, String adminName, String adminPwd, MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0, context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			Map<String, Object> params = new HashMap<String,Object>();
			params.put("methodIdentifier", "AppService.login");
			params.put("mobile",adminName);
			params.put("password",adminPwd);
			requestServer(context,API_HOST,params,callback);
		}
	}

	/**
	 * Both branches pass the whole response body to onSuccess, so the data value makes no
	 * difference to what the caller receives.
	 */
	public static void handlerMsgBusiness(MyHttpRequestCallback callback,String data, String body) {
		if (TextUtils.isEmpty(data)) {
			callback.onSuccess(body);
		} else {
			callback.onSuccess(body);
		}
	}

	/**
	 * 拼接加密接口的地址和参数
	 */
	public static String getEncryptBusinessUrl(Map<String, String> params) {
		// Builds EN_HOST plus a query string from params, in the map's iteration order. Example:
		// {"TO":"a b"} gives EN_HOST + "?TO=a+b", since URLEncoder turns a space in a value into
		// '+'. The later replaceAll only reaches spaces left in keys or in EN_HOST itself.
		String url = EN_HOST;
		int i = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            if (i == 0) {
                // Only values are URL-encoded. Keys are appended as they are, and the
                // single-argument URLEncoder.encode uses the platform default charset.
                url = url + "?" + key + "=" + URLEncoder.encode(entry.getValue());
            } else {
                url = url + "&" + key + "=" + URLEncoder.encode(entry.getValue());
            }
            ++i;
        }

        url = url.replaceAll(" ", "%20");
		return url;
	}


	/**
	 * Sends one business request through the encrypted endpoint. userId is the user id,
	 * token is the current token, and refreshAllowed allows a single token refresh and resend
	 * when encryption fails or the server reports a token error. An empty token makes the method
	 * return at once, with no callback at all.
	 */
	public static void handlerMsgTo(Context context, int userId,LinkedHashMap<String, Object> params,MyHttpRequestCallback callback,String token, boolean refreshAllowed) {
	    String aesKey;
		if (!TextUtils.isEmpty(token)) {
            // Taken once, in milliseconds, before encryption. The same value is both signed and
            // sent as TI.
            String timestamp = Long.toString(new Date().getTime());
			try {
				// A failure here does not stop the method. aesKey is null, and what happens next
				// depends on AES.encrypt.
				aesKey = new IntefBlur().decode(token, userId);
			} catch (Exception e) {
				e.printStackTrace();
				aesKey = null;
			}
			ApiParam apiParam = new ApiParam();
			// methodIdentifier is taken out of a copy of the caller's map, so the map handed to a
			// later resend still holds it.
			apiParam.setMethod((String)params.get("methodIdentifier"));
			apiParam.setParams(new LinkedHashMap<String, Object>(params));
			apiParam.getParams().remove("methodIdentifier");
			// A map with no methodIdentifier returns here without calling the callback.
			if (StringUtils.isEmpty(apiParam.getMethod())) {
				return;
			}
            String json =  GsonUtils.toJson(apiParam);
            String encrypt;
            try {
                encrypt = AES.encrypt(json, aesKey);
            } catch (Exception e) {
                e.printStackTrace();
                // The resend made by RequestTokenAndRepost goes through handlerMsgToNoReSendPost
                // with refreshAllowed false, so this path starts at most one token fetch per
                // original call.
                if (refreshAllowed){
                    new RequestTokenAndRepost(context,userId,params,callback);
                } else if (callback != null) {
                    callback.onFailure(0, e.toString());
                    callback.onFinish();
                }
                return;
            }
			String md5 = MD5Util.getMD5Str(encrypt);
			// The signature covers ciphertext, digest and time, joined in that order. Ciphertext
			// "X", MD5 "M" and timestamp "1700" give the signed string "XM1700".
			String tmp = encrypt + md5 + timestamp;
			String shaSign = SHA1.sign(tmp,"","UTF-8");
			// TO, SI, L and TI go into the query string through getEncryptBusinessUrl, and the
			// ciphertext goes in the separate SD map passed to requestEncryptServer.
			Map urlParams = HashUtils.getMap("TO", token, "SI", shaSign, "L", md5, "TI", timestamp);
			Map encryptParamsMap = HashUtils.getMap("SD", encrypt);
			String str = getEncryptBusinessUrl(urlParams);
			L.i("加密之后="+encryptParamsMap.get("SD").toString());
			// The business callback keeps the caller's map and callback so that it can resend
			// after a token error. Copying refreshAllowed means a send that is already a resend
			// does not start another fetch.
			BusinessRequestCallback businessCallback = new BusinessRequestCallback(context,userId,params,callback);
			businessCallback.isRefreshAllowed = refreshAllowed;
			requestEncryptServer(context,str,encryptParamsMap,businessCallback,aesKey);
		} 

	}

	/**
	 * Used by RequestTokenAndRepost for its single resend, and by handlerMsgTo itself when a
	 * refresh is not allowed.
	 */
	public static void handlerMsgToNoReSendPost(Context context, int userId,LinkedHashMap<String, Object> params,MyHttpRequestCallback callback,String token) {
		handlerMsgTo(context, userId, params, callback, token, false);
	}
	
	/**
	 * onStart is called before the network check. With no network, onFinish comes before
	 * onFailure, the reverse of the other wrappers here, and onFailure is skipped when context is
	 * null.
	 */
	public synchronized static void requestServerByType(Context context,Map<String, Object> params,MyHttpRequestCallback callback,String requestType) {
		if(callback != null) {
			callback.onStart();
		}

		if (DeviceUtils.checkNetworkConnection(context) == 0) {
			if(callback != null) {
				callback.onFinish();

				if(context != null) {
					callback.onFailure(0,context.getString(R.string.wifi_no));
				}
			}
		} else {
			// The BATCH, APIM and BASE types go to their hosts unencrypted. A null or any other
			// type falls through to the File check. For example, requestAPIServer passes null, so
			// a map with no File value takes the encrypted route.
			if (BATCH.equals(requestType)){
				requestServer(context,BATCH_HOST,params,callback);
				return;
			}
			if (APIM.equals(requestType)) {
				requestServer(context,API_HOST,params,callback);
				return;
			}
			if (BASE.equals(requestType)) {
				requestServer(context,BASE_HOST, params, callback);
			} else if (isEncrypt(params)) {
				String token = getCurrentToken(context);
				MyUser user = MyUserManager.getInstance(context).getUser();
				// With no logged-in user the id stays 0, and that 0 is used both for key
				// derivation and for the token request.
				int userId = 0;
				if(user != null) {
					userId = user.getUserInfo().getUserId();
				}
				if (!TextUtils.isEmpty(token)) {
					// The map is cast to LinkedHashMap, so callers on the encrypted route must
					// pass a LinkedHashMap or the cast throws ClassCastException.
					handlerMsgTo(context,userId,(LinkedHashMap)params,callback,token,true);
				} else {
	                // With no token, the getToken request goes to EN_HOST as plain JSON in SD.
	                // ToRequestCallback then sends the business request once the token arrives,
	                // and the caller's onStart has already been called above.
	                Map tokenRequest = HashUtils.getMap("method", "AppSecurityService.getToken", "params", HashUtils.getMap("user_id", Integer.valueOf(userId)));
	                Map tokenParams = HashUtils.getMap("SD", GsonUtils.toJson(tokenRequest));
					requestServer(context,EN_HOST,tokenParams,new ToRequestCallback(context,(LinkedHashMap)params,callback,userId));
				}
			} else {
				requestServer(context,API_HOST, params, callback);
			}
		}

	}

	/**
	 * Passing null as the type makes routing depend only on whether params holds a File.
	 */
	public synchronized static void requestAPIServer(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		requestServerByType(context, params, callback, null);
	}

	public static String getBaseUrl(){
		return SERVER_ROOT;
	}

	/**
	 * 参数中含有文件时不走加密接口
	 */
	private static boolean isEncrypt(Map<String, Object> params) {
		// An empty map has no File value and so counts as encrypted.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() instanceof File) {
				return false;
			}
		}
		return true;

	}

	/**
	 * Like the other wrappers down to ModOrderElecBack, this writes methodIdentifier into the
	 * caller's own map, which changes that map, and sends it unencrypted to API_HOST. With no
	 * network it calls onFailure then onFinish without onStart.
	 */
	public static void registerPhoneCheck(Context context,Map<String, Object> params,MyHttpRequestCallback callback)	{
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "userService.isRegisted");
			requestServer(context,API_HOST, params, callback);
		}
	}


	public static void registerCheck(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "userService.validateCarNo");
			requestServer(context,API_HOST, params, callback);
		}
	}


	/**
	 * Uses the same service method as validateRegisterCode.
	 */
	public static void registerCheckCode(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "userService.validateRegisterCode");
			requestServer(context,API_HOST, params, callback);
		}
	}
	
	public static void register(Context context,Map<String, Object> params,MyHttpRequestCallback callback){
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "userService.register");
			requestServer(context,API_HOST, params, callback);
		}
	}

	public static void accountUP(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "userService.userUpgrade");
			requestServer(context,API_HOST, params, callback);
		}
	}
	
	/**
	 * 找回密码时校验短信验证码
	 */
	public static void validateSmsCode(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "userService.validateSmsCode");
			// A fixed type is written after the caller's entries, replacing any type value the
			// caller put in.
			params.put("type","FindPassword");
			requestServer(context,API_HOST, params, callback);
		}
	}
	
	/**
	 * 校验注册验证码
	 */
	public static void validateRegisterCode(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "userService.validateRegisterCode");
			requestServer(context,API_HOST, params, callback);
		}
	}
	
	public static void getMessage(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "messageService.getNewMessage");
			requestServer(context,API_HOST,params,callback);
		}
	}
	

	public static void getListMsg(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "messageService.getMessageList");
			requestServer(context,API_HOST,params,callback);
		}
	}
	

	public static void researchGoods(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "orderService.searchOrderGoods");
			requestServer(context,API_HOST,params,callback);
		}
	}
	

	public static void getMaxMan(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "orderService.getOrderIsMaxQuote");
			requestServer(context,API_HOST,params,callback);
		}
	}
	
	public static void refuseOrder(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "orderService.denyPushOrder");
			requestServer(context,API_HOST,params,callback);
		}
	}
	
	public static void GetOrderElecBackPicId(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "orderService.getOrderReceiptPics");
			requestServer(context,API_HOST,params,callback);
		}
	}
	
	public static void GetThreeProtocol(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "PrcTransportService.viewTplWithOrderId");
			requestServer(context,API_HOST,params,callback);
		}
	}
	
	public static void GetPreThreeProtocol(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "PrcTransportService.getVhcContract");
			requestServer(context,API_HOST,params,callback);
		}
	}
	
	public static void SendOrderElecBack(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "orderService.upLoadOrderReceiptPic");
			requestServer(context,API_HOST,params,callback);
		}
	}
	
	public static void DelOrderElecBack(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "orderService.delOrderReceiptPic");
			requestServer(context,API_HOST,params,callback);
		}
	}
	
	public static void ModOrderElecBack(Context context,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			params.put("methodIdentifier", "orderService.updateOrderReceiptPic");
			requestServer(context,API_HOST,params,callback);
		}
	}
	
	/**
	 * The file goes under the key filedata, and uploadFileAPI posts the map to PIC_UPLOAD_HOST.
	 */
	public static void uploadFile(Context context,File file,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			Map<String,Object> params = new HashMap<>();
			params.put("filedata", file);
			uploadFileAPI(context,PIC_UPLOAD_HOST,params,callback);
		}
	}

	public static void uploadFile(Context context,File file,Map<String, Object> params,MyHttpRequestCallback callback) {
		if(DeviceUtils.checkNetworkConnection(context) == 0) {
			callback.onFailure(0,context.getString(R.string.wifi_no));
			callback.onFinish();
		} else {
			// This overload writes filedata into the caller's map, replacing any existing filedata
			// entry.
			params.put("filedata", file);
			uploadFileAPI(context,PIC_UPLOAD_HOST,params,callback);
		}
	}

	/**
	 * 处理加密接口的返回，token失效时重新获取token
	 */
	public static class BusinessRequestCallback implements MyHttpRequestCallback {


        private MyHttpRequestCallback callback;
        /**
         * Set to false once a token fetch starts, so the first exchange's onFinish is not
         * forwarded. The resend chain delivers the caller's onFinish later.
         */
        private boolean isTokenEffective = true;
        /**
         * Defaults to true, and handlerMsgTo overwrites it with its refreshAllowed argument right
         * after construction.
         */
        private boolean isRefreshAllowed = true;
        private Context context = null;
		private int user_id;
        private LinkedHashMap<String, Object> parMap;


        public BusinessRequestCallback(Context context, int user_id, LinkedHashMap<String, Object> map,MyHttpRequestCallback httpRequestCallback) {
            callback = httpRequestCallback;
            this.context = context;
            this.user_id = user_id;
            this.parMap = map;
        }

        @Override
        public void onStart() {
            callback.onStart();
        }

        @Override
        public void onSuccess(String str) {
            BaseResponse response = new BaseResponse(str);
			if (!response.success) {
				// Only these two codes start a refresh, and only while refresh is allowed. Any
				// other unsuccessful response still reaches the caller through onSuccess with the
				// raw body, so callers must check success themselves.
				if (isRefreshAllowed && ((response.getCode() == 9003) || (response.getCode() == 9004))){
					setCurrentToken(context, "");
					// The JSON is built by hand in the same shape as the GsonUtils version in
					// requestServerByType. A user_id of 15 gives
					// {"method":"AppSecurityService.getToken","params":{"user_id":15}}.
					String tokenRequest = "{\"method\":\"AppSecurityService.getToken\",\"params\":{\"user_id\":"+this.user_id+"}}";
                    Map tokenParams = HashUtils.getMap("SD", tokenRequest);
                    // ToRequestCallback resends with refreshAllowed false, so a second token error
                    // goes to the caller instead of starting another fetch.
                    requestServer(context,EN_HOST,tokenParams,new ToRequestCallback(context,parMap,this.callback,this.user_id));
					isTokenEffective = false;
					return;
				}
				if (callback != null){
					callback.onSuccess(str);
				}
			}else{
				handlerMsgBusiness(this.callback, response.getData(), str);
			}
        }

        @Override
        public void onFailure(int code, String str) {
            // Transport failures pass straight through and never start a refresh.
            callback.onFailure(code, str);
        }

        @Override
        public void onFinish() {
            if(isTokenEffective) {
                callback.onFinish();
            }
        }

    }

	/**
	 * 重新请求token，成功后重发请求
	 */
	public static class RequestTokenAndRepost {

		private ClientAPIAbstract.MyHttpRequestCallback callback;
		private Context context;
		private int user_id;
		private LinkedHashMap<String, Object> parMap;
		/**
		 * The no-argument Handler binds to the Looper of the thread that constructs the object, so
		 * that thread must have a Looper, and the resend runs on it.
		 */
		private Handler innerhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Reads the token that InnerToRequestCallback has just committed, instead of
				// passing it along in the message.
				String token = getCurrentToken(context);
				handlerMsgToNoReSendPost(context, user_id, parMap, callback, token);
			}
		};
		private String data;

		public RequestTokenAndRepost(Context context,int user_id,LinkedHashMap<String, Object> map,ClientAPIAbstract.MyHttpRequestCallback httpRequestCallback) {
			this.context = context;
			this.user_id = user_id;
			this.parMap = map;
			this.callback = httpRequestCallback;
			String tokenRequest = "{\"method\":\"AppSecurityService.getToken\",\"params\":{\"user_id\":"+user_id+"}}";
			// handlerMsgTo keeps no reference to this object, which stays reachable through the
			// inner callback and the handler until the resend is posted.
			ClientAPIAbstract.requestServer(context,EN_HOST, HashUtils.getMap("SD", tokenRequest), new InnerToRequestCallback(context,map,httpRequestCallback,user_id));
		}
		
		/**
		 * Only a successful token response is acted on, and a failed refresh is passed on to the
		 * original caller, followed by onFinish. Start and finish are ignored.
		 */
		public class InnerToRequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {

			private ClientAPIAbstract.MyHttpRequestCallback callback;
			private LinkedHashMap<String, Object> parMap ;
			private Context context;
			private int user_id;

			public InnerToRequestCallback(Context context,LinkedHashMap<String, Object> map,ClientAPIAbstract.MyHttpRequestCallback httpRequestCallback, int user_id) {
				this.user_id = user_id;
				this.callback = httpRequestCallback;
				this.parMap = map;
				this.context = context;
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String str) {
				BaseResponse response = new BaseResponse(str);
				if (response.success) {
					setCurrentToken(context,response.getData());
					// The token is committed before the message is posted, so the handler reads
					// the new value.
					innerhandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(int code, String str) {
				if (callback != null) {
					callback.onFailure(code, str);
					callback.onFinish();
				}
			}

			@Override
			public void onFinish() {

			}
		}
	}

	/**
	 * 获取token后发送加密请求
	 */
	public static class ToRequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {

        /**
         * onStart and onFinish are ignored because requestServerByType has already called the
         * caller's onStart, and the BusinessRequestCallback of the resend forwards onFinish.
         */
        private ClientAPIAbstract.MyHttpRequestCallback callback;
        private LinkedHashMap<String, Object> parMap ;
        private Context context;
		private int user_id;

		public ToRequestCallback(Context context,LinkedHashMap<String, Object> map,ClientAPIAbstract.MyHttpRequestCallback httpRequestCallback,int user_id) {
			this.user_id = user_id;
            this.callback = httpRequestCallback;
            this.parMap = map;
            this.context = context;
        }

		@Override
		public void onStart() {

		}

		@Override
        public void onSuccess(String str) {
            BaseResponse response = new BaseResponse(str);
            // The token is stored before sending so that later calls skip the fetch. A non-success
            // token response is not passed on to the caller at all.
            if (response.success) {
                setCurrentToken(context,response.getData());
                // refreshAllowed is false here, so an encryption failure is reported through
                // onFailure and a token error is returned to the caller as it is.
                handlerMsgTo(context,user_id,parMap,callback,response.getData(),false);
            }
        }

		@Override
		public void onFailure(int code, String str) {
			// The empty token makes handlerMsgTo return without sending anything, so the failure
			// is passed on to the caller here, followed by onFinish.
			handlerMsgTo(context,user_id,parMap,callback,"",true);
			if (callback != null) {
				callback.onFailure(code, str);
				callback.onFinish();
			}
		}

		@Override
        public void onFinish() {

        }

    }


}
