/*
 * Declares the app's HTTP endpoints for Retrofit, which builds an implementation from the
 * annotations; each method posts to a path that is resolved against the Retrofit instance's base
 * URL. Nearly every method takes a map that Retrofit turns into a form-encoded body, one field per
 * entry. Those methods return an RxJava 2 Observable of a map that the registered converter
 * decodes from the reply. A few break that pattern: login wraps the body in a Response so status
 * and headers stay visible, getToken returns a plain Call, uploadPic sends multipart parts,
 * getProtocol yields the raw body, and getShanyanPhone takes string-only values. The interface
 * holds no state; the base URL, converter, call adapters and any interceptors all come from
 * whoever builds the Retrofit instance.
 */
package com.meldarix.wlhy.vhc.common.http.service;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * Retrofit has no built-in support for Observable return types, so an RxJava 2 call adapter must
 * be registered on the builder before this interface can be created. Annotations are checked per
 * method, on its first invocation unless eager validation is on, so a wrong combination fails
 * there with IllegalArgumentException and not at compile time. Java method names mean nothing to
 * Retrofit: only the path strings pick the endpoint, and several methods below are named
 * differently from their paths.
 */
public interface ApiService {
    /**
     * The path has no api/ prefix, so it resolves directly under the base URL. Retrofit
     * URL-encodes each key and value itself, so a value already encoded as 50%25 would go out as
     * 50%2525. A null map, or a null key or value inside it, makes Retrofit throw
     * IllegalArgumentException before anything is sent. An empty map sends an empty form body.
     */
    @FormUrlEncoded
    @POST("getSmsCode")
    Observable<Map<String, Object>> getSmsCode(@FieldMap Map<String, Object> params);

    /**
     * The Observable is cold: nothing goes on the network until subscription, and each further
     * subscription clones the call and sends the request again. With a plain body type, it emits
     * the decoded map once and then completes. A non-2xx status arrives in onError as an
     * HttpException, and a network failure arrives as an IOException.
     */
    @FormUrlEncoded
    @POST("api/AppService/validateMobilePlate")
    Observable<Map<String, Object>> validateMobilePlate(@FieldMap Map<String, Object> params);

    /**
     * A method that returns only the body type drops the HTTP status and headers on success. A
     * caller that needs them must have the return type wrapped in Response, as login does.
     */
    @FormUrlEncoded
    @POST("api/AppService/validateRegisterCode")
    Observable<Map<String, Object>> validateRegisterCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/sendDriRegeditCode")
    Observable<Map<String, Object>> sendDriRegeditCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/verifyDriRegeditCode")
    Observable<Map<String, Object>> verifyDriRegeditCode(@FieldMap Map<String, Object> params);

    /**
     * sendRegisterCode, sendSmsCode, sendDriRegeditCode and getSmsCode each post to a different
     * path. A change to one server route therefore touches exactly one of these methods.
     */
    @FormUrlEncoded
    @POST("api/AppService/sendRegisterCode")
    Observable<Map<String, Object>> sendRegisterCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/realAddDriver")
    Observable<Map<String, Object>> realAddDriver(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/deleteDriver")
    Observable<Map<String, Object>> deleteDriver(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppService/sendSmsCode")
    Observable<Map<String, Object>> sendSmsCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/listSignInfo")
    Observable<Map<String, Object>> listSignInfo(@FieldMap Map<String, Object> params);

    /**
     * Nothing in this interface fixes which thread runs the request. That depends on how the call
     * adapter was configured and on any subscribeOn the caller adds, while observeOn decides where
     * the map is delivered.
     */
    @FormUrlEncoded
    @POST("api/AppService/userRegister")
    Observable<Map<String, Object>> userRegister(@FieldMap Map<String, Object> params);

    /**
     * Wrapping the body in Response makes every completed HTTP exchange arrive through onNext,
     * non-2xx included, so the caller has to test isSuccessful(). On failure body() is null and
     * the raw error text sits in errorBody(). headers() exposes the reply headers, which the plain
     * map returns elsewhere discard. Only transport failures reach onError. The path "login" is
     * bare and sits directly under the base URL.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<Response<Map<String, Object>>> login(@FieldMap Map<String, Object> params);

    /**
     * A plain Call is not passed through the RxJava adapter, and it is one-shot. Calling execute()
     * or enqueue() a second time on the same instance throws IllegalStateException, so a retry
     * needs clone(). execute() blocks the calling thread and throws IOException on network
     * failure, while a non-2xx status comes back as an unsuccessful Response.
     */
    @FormUrlEncoded
    @POST("token/get")
    Call<Map<String, Object>> getToken(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/signIn")
    Observable<Map<String, Object>> signIn(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/OrderService/deliveryOrder")
    Observable<Map<String, Object>> deliveryOrder(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/getVhcInfo")
    Observable<Map<String, Object>> getVhcInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/lstMyVhclist")
    Observable<Map<String, Object>> lstMyVhclist(@FieldMap Map<String, Object> params);

    /**
     * The path starts with apidata/ rather than api/, and its last segment is appTransactions, not
     * the method name. A search by the Java name will not find this route in server logs.
     */
    @FormUrlEncoded
    @POST("apidata/DataWxPayService/appTransactions")
    Observable<Map<String, Object>> getPayInfoData(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppService/carRegister")
    Observable<Map<String, Object>> carRegister(@FieldMap Map<String, Object> params);

    /**
     * carRegister and carRegisterV2 are separate methods on separate paths. Editing or removing
     * one leaves the other's requests unchanged.
     */
    @FormUrlEncoded
    @POST("api/AppService/carRegisterV2")
    Observable<Map<String, Object>> carRegisterV2(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/carRegisterDriver")
    Observable<Map<String, Object>> carRegisterDriver(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppService/getVersion")
    Observable<Map<String, Object>> getVersion(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppService/fetchloginUserByMobile")
    Observable<Map<String, Object>> fetchloginUserByMobile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppVhcRegionService/getCityList")
    Observable<Map<String, Object>> getCityList(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppVhcRegionService/addCity")
    Observable<Map<String, Object>> addCity(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppVhcRegionService/delCity")
    Observable<Map<String, Object>> delCity(@FieldMap Map<String, Object> params);

    /**
     * The reply map holds whatever top-level keys the server's body decodes into. No status check
     * happens here, so a business failure reported inside a 200 body reaches onNext just like a
     * success, and callers must inspect the map.
     */
    @FormUrlEncoded
    @POST("api/AppOrderService/onePriceQuote")
    Observable<Map<String, Object>> onePriceQuote(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/quotePushOrder")
    Observable<Map<String, Object>> quotePushOrder(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppSuggestService/listSuggest")
    Observable<Map<String, Object>> listSuggest(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppSuggestService/getSuggestDetail")
    Observable<Map<String, Object>> getSuggestDetail(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("api/AppService/listNotice")
    Observable<Map<String, Object>> listNotice(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("api/AppService/loadNoticeDetail")
    Observable<Map<String, Object>> loadNoticeDetail(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("api/AppUserService/updatePassword")
    Observable<Map<String, Object>> updatePassword(@FieldMap Map<String, Object> params);


    /**
     * The method is named changePassword, but it posts to the changePassword_checkVerify path, not
     * to a changePassword route.
     */
    @FormUrlEncoded
    @POST("api/AppUserService/changePassword_checkVerify")
    Observable<Map<String, Object>> changePassword(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("api/AppUserService/changeMobile")
    Observable<Map<String, Object>> changeMobile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/changeMobile_checkVerify")
    Observable<Map<String, Object>> changeMobileCheckVerify(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/changeMobile_newVerify")
    Observable<Map<String, Object>> changeMobileNewVerify(@FieldMap Map<String, Object> params);

    /**
     * The four changeMobile methods post to four independent paths. Nothing in this interface
     * enforces any order among them, so whatever sequence is needed rests with the callers and the
     * server.
     */
    @FormUrlEncoded
    @POST("api/AppUserService/changeMobile_sendVerify")
    Observable<Map<String, Object>> changeMobileSendVerify(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/getZjLocToken")
    Observable<Map<String, Object>> getZjLocToken(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/zjRealNameInfoSave")
    Observable<Map<String, Object>> zjRealNameInfoSave(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/getPushOrderList")
    Observable<Map<String, Object>> getPushOrderList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/getPushOrderDetail")
    Observable<Map<String, Object>> getPushOrderDetail(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/denyPushOrder")
    Observable<Map<String, Object>> denyPushOrder(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/findOrderRoute")
    Observable<Map<String, Object>> findOrderRoute(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/findNearAddr")
    Observable<Map<String, Object>> findNearAddr(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/loadOrder")
    Observable<Map<String, Object>> loadOrder(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/updateOrder")
    Observable<Map<String, Object>> updateOrder(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/getOrderChg")
    Observable<Map<String, Object>> getOrderChg(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/saveOrderChg")
    Observable<Map<String, Object>> saveOrderChg(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/startDrive")
    Observable<Map<String, Object>> startDrive(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/feedbackRpt")
    Observable<Map<String, Object>> feedbackRpt(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/endDrive")
    Observable<Map<String, Object>> endDrive(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/getRunOrderDetail")
    Observable<Map<String, Object>> getRunOrderDetail(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/saveOrderRisk")
    Observable<Map<String, Object>> saveOrderRisk(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/cancelOrderQuote")
    Observable<Map<String, Object>> cancelOrderQuote(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/getFailOrders")
    Observable<Map<String, Object>> getFailOrders(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/getFailOrderDetail")
    Observable<Map<String, Object>> getFailOrderDetail(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/getLateOrder")
    Observable<Map<String, Object>> getLateOrder(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/getDzOrderForCustomer")
    Observable<Map<String, Object>> getDzOrderForCustomer(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppUserService/bindNewJkVhcInfo")
    Observable<Map<String, Object>> bindNewJkVhcInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOilService/bindNewOilCard")
    Observable<Map<String, Object>> bindNewOilCard(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOilService/saveOilCardNew")
    Observable<Map<String, Object>> saveOilCardNew(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("api/AppOilService/getOilCard")
    Observable<Map<String, Object>> getOilCard(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppOilService/listOilCard")
    Observable<Map<String, Object>> listOilCard(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppAgentMobileService/getAgentInfo")
    Observable<Map<String, Object>> getAgentInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppAgentMobileService/getNewAgentInfo")
    Observable<Map<String, Object>> getNewAgentInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppAgentMobileService/accredit")
    Observable<Map<String, Object>> accredit(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppAgentMobileService/vhcRefAgentAuth")
    Observable<Map<String, Object>> vhcRefAgentAuth(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppPushService/getMsgByUser")
    Observable<Map<String, Object>> getMsgByUser(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppPushService/readMessage")
    Observable<Map<String, Object>> readMessage(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppPushService/bindPush")
    Observable<Map<String, Object>> bindPush(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppService/getReceiptUUID")
    Observable<Map<String, Object>> getReceiptUUID(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/ReceiptService/queryDetailReceiptInfo")
    Observable<Map<String, Object>> queryDetailReceiptInfo(@FieldMap Map<String, Object> params);

    /**
     * findDictsByCode and getByCode (below) are two distinct dictionary routes on the same service
     * prefix, and each takes its own field set from the caller's map.
     */
    @FormUrlEncoded
    @POST("api/DictService/findDictsByCode")
    Observable<Map<String, Object>> findDictsByCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppVhcService/getVhcLics")
    Observable<Map<String, Object>> getVhcLics(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppVhcService/getDriverLics")
    Observable<Map<String, Object>> getDriverLics(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/DictService/getByCode")
    Observable<Map<String, Object>> getByCode(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppVhcService/getVhcStatus")
    Observable<Map<String, Object>> getVhcStatus(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppOrderService/getOrdRecShipperAddr")
    Observable<Map<String, Object>> getOrdRecShipperAddr(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/PrcTransportService/getSignflows")
    Observable<Map<String, Object>> getSignflows(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppAgentMobileService/listAgent")
    Observable<Map<String, Object>> listAgent(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppAgentMobileService/searchAgent")
    Observable<Map<String, Object>> searchAgent(@FieldMap Map<String, Object> params);

    @POST("file/upload4mobile")
    @Multipart
    Observable<Map<String, Object>> uploadPic(@PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("api/AppUserService/resetPassword")
    Observable<Map<String, Object>> resetPassword(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOilService/sendCode")
    Observable<Map<String, Object>> sendCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOilService/verifyCode")
    Observable<Map<String, Object>> verifyCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOilService/deleteOilCard")
    Observable<Map<String, Object>> deleteOilCard(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOilService/reportLoss")
    Observable<Map<String, Object>> reportLoss(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppVhcService/updateVhcInfo")
    Observable<Map<String, Object>> updateVhcInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppVhcService/updateVhcLic")
    Observable<Map<String, Object>> updateVhcLic(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppVhcService/updateDriverLic")
    Observable<Map<String, Object>> updateDriverLic(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppDriverService/vhcChoiceDriver")
    Observable<Map<String,Object>> vhcChoiceDriver(@FieldMap Map<String,Object> params);


    @FormUrlEncoded
    @POST("api/AppService/listBasicConfig")
    Observable<Map<String, Object>> listBasicConfig(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppVhcService/bindVhcRegistReg")
    Observable<Map<String, Object>> bindVhcRegistReg(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppVhcService/checkAppLic")
    Observable<Map<String, Object>> checkAppLic(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOilService/validOilCard")
    Observable<Map<String, Object>> validOilCard(@FieldMap Map<String, Object> params);

    /**
     * From here on, many parameters are named wap, maps, map or toMap instead of params. Retrofit
     * ignores parameter names, so the form field names come only from the map's keys.
     */
    @FormUrlEncoded
    @POST("api/AppOilService/checkLoss")
    Observable<Map<String, Object>> checkLoss(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/ReceiptService/distReceipt")
    Observable<Map<String, Object>> distReceipt(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppVhcService/validateVhcPlate")
    Observable<Map<String, Object>> validateVhcPlate(@FieldMap Map<String, Object> wap);
    @FormUrlEncoded
    @POST("api/AppService/checkPlate")
    Observable<Map<String, Object>> checkPlate(@FieldMap Map<String, Object> wap);
    /**
     * The method name checkDriverSms does not match its path, which is delDriver_sendSmsCode under
     * AppUserService.
     */
    @FormUrlEncoded
    @POST("api/AppUserService/delDriver_sendSmsCode")
    Observable<Map<String, Object>> checkDriverSms(@FieldMap Map<String, Object> wap);
    @FormUrlEncoded
    @POST("api/AppUserService/changeDriverMobile")
    Observable<Map<String, Object>> changeDriverMobile(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/ReceiptService/batchReceiptForApp")
    Observable<Map<String, Object>> batchReceiptForApp(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppOilService/addNewLinkOilCard")
    Observable<Map<String, Object>> addNewLinkOilCard(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppOilService/checkDelete")
    Observable<Map<String, Object>> checkDelete(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppSuggestService/addSuggest")
    Observable<Map<String, Object>> addSuggest(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppSuggestService/addSuggestInform")
    Observable<Map<String, Object>> addSuggestInform(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppService/getCommentCfg")
    Observable<Map<String, Object>> getCommentCfg(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppReputeService/getCommentToShipper")
    Observable<Map<String, Object>> getCommentToShipper(@FieldMap Map<String, Object> wap);

    /**
     * The method name starts with a capital V, and its path is cmt2Shpr, so neither matches the
     * other when tracing calls.
     */
    @FormUrlEncoded
    @POST("api/AppReputeService/cmt2Shpr")
    Observable<Map<String, Object>> VhcComment(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/OcrService/vhcLicOcr")
    Observable<Map<String, Object>> vhcLicOcr(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/PrcTransportService/getEsignTransContarct")
    Observable<Map<String, Object>> getEsignTransContarct(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppVhcService/getEsignDriverInfo")
    Observable<Map<String, Object>> getEsignDriverInfo(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/PrcTransportService/getContractDetail")
    Observable<Map<String, Object>> getContractDetail(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppService/listAppBroadCast")
    Observable<Map<String,Object>> listAppBroadCast(@FieldMap Map<String, Object> wap);
    @FormUrlEncoded
    @POST("api/AppOrderService/getWxPayStatus")
    Observable<Map<String,Object>> getWxPayStatus(@FieldMap Map<String, Object> wap);


    @FormUrlEncoded
    @POST("api/AppVhcService/getVhcCredit")
    Observable<Map<String,Object>> getVhcCredit(@FieldMap Map<String, Object> wap);
    @FormUrlEncoded
    @POST("api/AppVhcService/getRealDriverLics")
    Observable<Map<String,Object>> getRealDriverLics(@FieldMap Map<String, Object> wap);
    @FormUrlEncoded
    @POST("api/AppFnService/getVhcAccountInfo")
    Observable<Map<String,Object>> getVhcAccountInfo(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("prc/get")
    Observable<ResponseBody> getProtocol(@FieldMap Map<String, Object> toMap);


    @FormUrlEncoded
    @POST("validateAndCacheCardInfo.json")
    Observable<Map<String, Object>> validateAndCacheCardInfo(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("api/HelloService/testAesParams")
    Observable<Map<String, Object>> testAesParams(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("api/AppFnService/getCurMonthVhcIncome")
    Observable<Map<String, Object>> getCurMonthVhcIncome(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("api/AppFnService/getSixMonthVhcIncome")
    Observable<Map<String, Object>> getSixMonthVhcIncome(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("api/AppFnService/findBankList")
    Observable<Map<String, Object>> findBankList(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("api/AppFnService/listSubBank")
    Observable<Map<String, Object>> listSubBank(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("api/AppFnService/checkVerify")
    Observable<Map<String, Object>> checkVerify(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("api/AppFnService/requestVerify")
    Observable<Map<String, Object>> requestVerify(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("api/AppFnService/saveEbank")
    Observable<Map<String, Object>> saveEbank(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("api/AppFnService/getEbank")
    Observable<Map<String, Object>> getEbank(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("api/AppService/gatherCert")
    Observable<Map<String, Object>> gatherCert(@FieldMap Map<String, Object> map);

    //解绑重绑
    @FormUrlEncoded
    @POST("api/AppFnService/rebind")
    Observable<Map<String, Object>> rebind(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("api/AppService/getShareOrderDetail")
    Observable<Map<String, Object>> getShareOrderDetail(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("api/AppFnService/listModifyAccRecords")
    Observable<Map<String, Object>> listModifyAccRecords(@FieldMap Map<String, Object> wap);
    @FormUrlEncoded
    @POST("api/AppFnService/getModifyAccountSendSms")
    Observable<Map<String, Object>> getModifyAccountSendSms(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppFnService/saveModifyAccApply")
    Observable<Map<String, Object>> saveModifyAccApply(@FieldMap Map<String, Object> wap);
    @FormUrlEncoded
    @POST("api/AppFnService/getModifyAccRecDetail")
    Observable<Map<String, Object>> getModifyAccRecDetail(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppOilService/getModifySlaveRecDetail")
    Observable<Map<String, Object>> getModifySlaveRecDetail(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppOilService/listModifySlaveRecords")
    Observable<Map<String, Object>> listModifySlaveRecords(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppOilService/saveModifySlaveApply")
    Observable<Map<String, Object>> saveModifySlaveApply(@FieldMap Map<String, Object> wap);
    @FormUrlEncoded
    @POST("api/CityDistCheckInService/checkIn")
    Observable<Map<String, Object>> checkIn(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/CityDistPlanService/pushPlanList")
    Observable<Map<String, Object>> pushPlanList(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/CityDistPlanService/confirmPlan")
    Observable<Map<String, Object>> confirmPlan(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/CityDistOrderChargeService/listVhcIncome")
    Observable<Map<String, Object>> listVhcIncome(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/CityDistOrderChargeService/getDistSettleTdOrder")
    Observable<Map<String, Object>> getDistSettleTdOrder(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppCdService/getAppointmentList")
    Observable<Map<String, Object>> getAppointmentList(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppCdService/confirmAppointment")
    Observable<Map<String, Object>> confirmAppointment(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppCdService/getDistDetail")
    Observable<Map<String, Object>> getDistDetail(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppCdService/getOmsOrderInfo")
    Observable<Map<String, Object>> getOmsOrderInfo(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppCdService/getOmsOrderReceipt")
    Observable<Map<String, Object>> getOmsOrderReceipt(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppCdService/deliveryEnd")
    Observable<Map<String, Object>> deliveryEnd(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppCdService/settle")
    Observable<Map<String, Object>> settle(@FieldMap Map<String, Object> wap);


    /**
     * The Java names here differ from the paths. sendDriverOldNewCode posts to
     * changeDriverMobile_newVerify, validateDriverOldSmsCode to changeDriverMobile_checkVerify,
     * and sendDriverOldSmsCode to changeDriverMobile_sendVerify.
     */
    @FormUrlEncoded
    @POST("api/AppUserService/changeDriverMobile_newVerify")
    Observable<Map<String, Object>> sendDriverOldNewCode(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppUserService/changeDriverMobile_checkVerify")
    Observable<Map<String, Object>> validateDriverOldSmsCode(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppUserService/changeDriverMobile_sendVerify")
    Observable<Map<String, Object>> sendDriverOldSmsCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/OmsOrderService/makeDealDzOrder")
    Observable<Map<String, Object>> makeDealDzOrder(@FieldMap Map<String, Object> params);

    //查询余额
    @FormUrlEncoded
    @POST("api/AppFnService/getBalance")
    Observable<Map<String, Object>> getBalance(@FieldMap Map<String, Object> params);

    //车辆收益
    @FormUrlEncoded
    @POST("api/AppFnService/getVhcIncome")
    Observable<Map<String, Object>> getVhcIncome(@FieldMap Map<String, Object> params);

    //创建司机账户虚拟子户
    @FormUrlEncoded
    @POST("api/AppFnService/createDriverVirAcc")
    Observable<Map<String, Object>> createDriverVirAcc(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppFnService/getAccountByVhc")
    Observable<Map<String, Object>> getAccountByVhc(@FieldMap Map<String, Object> params);

    //是否有开户信息
    @FormUrlEncoded
    @POST("api/AppFnService/needOpenAccount")
    Observable<Map<String, Object>> needOpenAccount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppFnService/checkEbankDelete")
    Observable<Map<String, Object>> checkEbankDelete(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppFnService/deleteEbank")
    Observable<Map<String, Object>> deleteEbank(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppFnService/cancelAccount")
    Observable<Map<String, Object>> cancelAccount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOilService/listVhcSlaveUnpaidInc")
    Observable<Map<String, Object>> listVhcSlaveUnpaidInc(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOilService/listChargeRecord")
    Observable<Map<String, Object>> listChargeRecord(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppFnService/listVhcUnpaidInc")
    Observable<Map<String, Object>> listVhcUnpaidInc(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppFnService/listVhcInc")
    Observable<Map<String, Object>> listVhcInc(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppFnService/getVhcIncDtl")
    Observable<Map<String, Object>> getVhcIncDtl(@FieldMap Map<String, Object> params);

    //账户有多少绑定卡
    @FormUrlEncoded
    @POST("api/AppFnService/listAccountEbanks")
    Observable<Map<String, Object>> listAccountEbanks(@FieldMap Map<String, Object> params);

    /**
     * 判断有没有支付或者开户放入支付流程
     */
    @FormUrlEncoded
    @POST("api/AppFnService/checkOpenAccount")
    Observable<Map<String, Object>> checkOpenAccount(@FieldMap Map<String, Object> params);
    /**
     * 转账
     */
    @FormUrlEncoded
    @POST("api/AppFnService/transaction")
    Observable<Map<String, Object>> transaction(@FieldMap Map<String, Object> params);

    /**
     * 提现
     */
    @FormUrlEncoded
    @POST("api/AppFnService/getWithDrawAccountInfo")
    Observable<Map<String, Object>> getWithDrawAccountInfo(@FieldMap Map<String, Object> params);

    /**
     * 设置默认账户
     */
    @FormUrlEncoded
    @POST("api/AppFnService/setDefaultAccount")
    Observable<Map<String, Object>> setDefaultAccount(@FieldMap Map<String, Object> params);
    /**
     * 修改司机账户信息
     */
    @FormUrlEncoded
    @POST("api/AppFnService/modifyDriverVirAcc")
    Observable<Map<String, Object>> modifyDriverVirAcc(@FieldMap Map<String, Object> params);

    /**
     * 发送创建账户验证码
     */
    @FormUrlEncoded
    @POST("api/AppFnService/sendCreateAccountSms")
    Observable<Map<String, Object>> sendCreateAccountSms(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppFnService/sendDepositSms")
    Observable<Map<String, Object>> sendDepositSms(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppFnService/bank3Factors")
    Observable<Map<String, Object>> bank3Factors(@FieldMap Map<String, Object> params);
    //提交充值接口
    @FormUrlEncoded
    @POST("api/AppFnService/submitDeposit")
    Observable<Map<String, Object>> submitDeposit(@FieldMap Map<String, Object> params);

    /**
     * saveEbankCheck and the earlier saveEbank post to separate paths. Nothing in this interface
     * ties a check call to a save that may follow it.
     */
    @FormUrlEncoded
    @POST("api/AppFnService/saveEbankCheck")
    Observable<Map<String, Object>> saveEbankCheck(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppFnService/checkDriverEbankWallet")
    Observable<Map<String, Object>> checkDriverEbankWallet(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppFnService/checkExistCcbAccount")
    Observable<Map<String, Object>> checkExistCcbAccount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppReputeService/getOrderComment")
    Observable<Map<String, Object>> getOrderComment(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppReputeService/getShipperRepute")
    Observable<Map<String, Object>> getShipperRepute(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("api/AppReputeService/vhcReply")
    Observable<Map<String, Object>> vhcReply(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("api/AppFnService/getCcbAccount")
    Observable<Map<String, Object>> getCcbAccount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppFnService/getAbnBill")
    Observable<Map<String, Object>> getAbnBill(@FieldMap Map<String, Object> params);

    // 查询账户是否开过户
    @FormUrlEncoded
    @POST("api/AppFnService/checkCcbAccount")
    Observable<Map<String, Object>> checkCcbAccount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppFnService/saveCcbAccount")
    Observable<Map<String, Object>> saveCcbAccount(@FieldMap Map<String, Object> params);

    // 保存电子账户
    @FormUrlEncoded
    @POST("api/AppFnService/saveEbankOpenCcb")
    Observable<Map<String, Object>> saveEbankOpenCcb(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppFnService/checkNeeedRegistCCbAccount")
    Observable<Map<String, Object>> checkNeeedRegistCCbAccount(@FieldMap Map<String, Object> params);

    /**
     * The method getProvinceAndCity posts to getAppProvinceAndCity. The next method,
     * getSpecialConfig, posts to listSpecialConfig, so both are found by path rather than by name.
     */
    @FormUrlEncoded
    @POST("api/AppService/getAppProvinceAndCity")
    Observable<Map<String, Object>> getProvinceAndCity(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppService/listSpecialConfig")
    Observable<Map<String, Object>> getSpecialConfig(@FieldMap Map<String, Object> params);

    //一键登录
    @FormUrlEncoded
    @POST("open/flashsdk/mobile-query")
    Observable<Map<String,Object>> getShanyanPhone(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("api/AppFnService/sendModifyCode")
    Observable<Map<String, Object>> sendModifyCode(@FieldMap Map<String, Object> params);
    //申请企业账户
    @FormUrlEncoded
    @POST("api/AppService/submitAdminRealName")
    Observable<Map<String, Object>> submitAdminRealName(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppService/adminRealNameVerify")
    Observable<Map<String, Object>> adminRealNameVerify(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppOrderService/delOrderReceiptPic")
    Observable<Map<String, Object>> delOrderReceiptPic(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppOrderService/getTdOrderCustomSteps")
    Observable<Map<String, Object>> getTdOrderCustomSteps(@FieldMap Map<String, Object> params);
    /**
     * The method name previewPrc maps to the contractCenter route under PrcTransportService.
     */
    @FormUrlEncoded
    @POST("api/PrcTransportService/contractCenter")
    Observable<Map<String, Object>> previewPrc(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/AppOrderService/getOrderEvent")
    Observable<Map<String, Object>> getOrderEvent(@FieldMap Map<String, Object> params);

    /**
     * findEnum and pageEntity use a different service prefix from the App* routes, but they still
     * resolve against the same base URL.
     */
    @FormUrlEncoded
    @POST("api/WlhyApiService/findEnum")
    Observable<Map<String, Object>> findEnum(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/WlhyApiService/pageEntity")
    Observable<Map<String, Object>> pageEntity(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppService/getVhcDicts")
    Observable<Map<String, Object>> getVhcDicts(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("api/AppOrderService/getOrderRunPic")
    Observable<Map<String, Object>> getOrderRunPic(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("api/AppOrderService/getOrderQuoteRanking")
    Observable<Map<String, Object>> getOrderQuoteRanking(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/getDzOrderListByNos")
    Observable<Map<String, Object>> getDzOrderListByNos(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/getDzMergeOrder")
    Observable<Map<String, Object>> getDzMergeOrder(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/signInOrder")
    Observable<Map<String, Object>> signInOrder(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/OmsOrderService/loadOmsOrderDetail")
    Observable<Map<String, Object>> loadOmsOrderDetail(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/OmsOrderService/omsOrderDetailForDz")
    Observable<Map<String, Object>> omsOrderDetailForDz(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/OmsOrderService/acceptDzOrderForApp")
    Observable<Map<String, Object>> acceptDzOrderForApp(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/getOrderIsMaxQuote")
    Observable<Map<String, Object>> getOrderIsMaxQuote(@FieldMap Map<String, Object> map);

    /**
     * checkVhcChoiceDriver and the earlier vhcChoiceDriver are separate requests under
     * AppDriverService. Calling one does not trigger the other.
     */
    @FormUrlEncoded
    @POST("api/AppDriverService/checkVhcChoiceDriver")
    Observable<Map<String,Object>> checkVhcChoiceDriver(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/AppDriverService/vhcChoiceGvhc")
    Observable<Map<String,Object>> vhcChoiceGvhc(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/AppService/pendingTip")
    Observable<Map<String,Object>> pendingTip(@FieldMap Map<String,Object> params);
    @FormUrlEncoded
    @POST("api/AppOrderService/saveCustomStepsFile")
    Observable<Map<String,Object>> saveCustomStepsFile(@FieldMap Map<String,Object> params);
    @FormUrlEncoded
    @POST("api/AppOrderService/getCustomStepsFile")
    Observable<Map<String,Object>> getCustomStepsFile(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/getPoundPic")
    Observable<Map<String, Object>> getPoundPic(@FieldMap Map<String, Object> wap);

    //上传磅单
    @FormUrlEncoded
    @POST("api/AppOrderService/upLoadPoundPic")
    Observable<Map<String, Object>> upLoadPoundPic(@FieldMap Map<String, Object> wap);

    /**
     * Unlike uploadPic, this method and the other ...Pic methods below send only form fields, with
     * no multipart part. Whatever they carry therefore travels as text values in the form body.
     */
    @FormUrlEncoded
    @POST("api/AppOrderService/updateOrderReceiptPic")
    Observable<Map<String, Object>> updateOrderReceiptPic(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/AppOrderService/upLoadOrderRunPic")
    Observable<Map<String, Object>> upLoadOrderRunPic(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppOrderService/upLoadOrderReceiptPic")
    Observable<Map<String, Object>> upLoadOrderReceiptPic(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppOrderService/getOrderReceiptPics")
    Observable<Map<String, Object>> getOrderReceiptPics(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppVhcService/searchCarDriver")
    Observable<Map<String, Object>> searchCarDriver(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppOrderService/getOrderSimple")
    Observable<Map<String, Object>> getOrderSimple(@FieldMap Map<String, Object> wap);

    @FormUrlEncoded
    @POST("api/AppService/addVhcKpi")
    Observable<Map<String,Object>> addVhcKpi(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/AppLocService/addVhcLoc")
    Observable<Map<String,Object>> addVhcLoc(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/AppService/getSuggestKpi")
    Observable<Map<String,Object>> getSuggestKpi(@FieldMap Map<String,Object> params);
}
