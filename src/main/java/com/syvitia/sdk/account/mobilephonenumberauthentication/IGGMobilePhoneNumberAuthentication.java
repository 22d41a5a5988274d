/*
 * Runs mobile phone number verification against the UMS service: sending verification codes,
 * binding the current account to a number, logging in with a number, reading the bound number, and
 * the two requests of a number change. Each public call builds a POST request from values taken
 * from the replaceable compat proxy (signed key, game id, secret key), sends it through
 * IGGServiceCall, and reports back through its own listener interface, with
 * IGGException.noneException() on success. Service failures go through one convert*Error switch
 * per operation, while a non-zero shortErrCode in a successful response becomes its own error.
 * Code sending keeps lastScenario and resend across calls, and login and bind read or replace
 * IGGAccountSession.currentSession.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.IGGRuleType;
import com.syvitia.sdk.service.IGGServiceCall;
import com.syvitia.sdk.service.IGGServiceRequest;
import com.syvitia.sdk.service.IGGServiceURLBuilderManager;
import com.syvitia.util.MD5;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGMobilePhoneNumberAuthentication {

    private static final String TAG = "MPNAuthentication";
    /**
     * Access key lifetime in seconds, read both as the login keep time and by getExpireTime;
     * because it is public and mutable, changing it changes both at once.
     */
    public static int ACCESS_KEY_EXPIRED_IN = 2592000;

    /**
     * Receives either a failure with a null result, or IGGException.noneException() with the
     * countdown result of a successful send.
     */
    public interface SendVerificationCodeListener {
        void onComplete(IGGException e, IGGMobilePhoneNumberVerficationCodeResult result);
    }

    /**
     * Called with IGGAccountSession.currentSession on success and on every failure path, so the
     * session argument alone does not tell whether the bind worked.
     */
    public interface BindWithMobilePhoneNumberListener {
        void onComplete(IGGException e, IGGAccountSession session);
    }

    /**
     * On failure the session argument is whatever invalidateCurrentSession returns, or null if
     * starting the login throws; on success it is the newly created current session.
     */
    public interface LoginWithMobilePhoneNumberListener {
        void onComplete(IGGException e, IGGAccountSession session);
    }

    /**
     * On any error hasBind is false and phoneNumber null; with no error, phoneNumber is the first
     * bound number, or an empty string when none is bound.
     */
    public interface GetStateListener {
        void onComplete(IGGException e, boolean hasBind,String phoneNumber);
    }

    public interface ChangePhoneNumberBindListener {
        void onComplete(IGGException e);
    }

    /**
     * Source of signed key, game id and secret key, read at the start of every request, so a proxy
     * passed to setProxy applies only to requests started afterwards; it must not be null, since
     * every request calls it.
     */
    private IGGMobilePhoneNumberAuthenticationCompatProxy compatProxy = new IGGMobilePhoneNumberAuthenticationDefaultCompatProxy();

    public void setProxy(IGGMobilePhoneNumberAuthenticationCompatProxy a_CompatProxy){
        compatProxy = a_CompatProxy;
    }

    /**
     * Scenario of the last successful code send, compared with the next requested scenario to
     * decide whether the resend flag is cleared.
     */
    private IGGMobilePhoneNumberVerificationScenario lastScenario;

    /**
     * Sent as resend 1 or 0; set true only after a successful send and reset when the scenario
     * changes, and both this and lastScenario are updated from the request callback.
     */
    private boolean resend=false;
    /**
     * get verification code
     * */
    public void sendVerificationCodeForScenario(IGGMobilePhoneNumberVerificationScenario scenario, String phoneNumber, SendVerificationCodeListener listener) {
        // Example: a first CHANGE_STEP_CURRENT send goes out with resend 0; once it succeeds,
        // lastScenario is CHANGE_STEP_CURRENT and resend true, so a repeat sends 1, while a
        // following CHANGE_STEP_NEW send clears the flag and sends 0 again.
        if (lastScenario!=scenario)resend=false;
        sendVerificationCode(scenario, phoneNumber, listener);
    }

    private void sendVerificationCode(IGGMobilePhoneNumberVerificationScenario scenario, String phoneNumber, final SendVerificationCodeListener listener){
        final HashMap<String,String> heads=null;
        final HashMap<String,String> parameters=new HashMap<String,String>();

        // The signed key read here is used both as a request parameter and inside the MD5
        // signature below, so both use the same value.
        String signedKey = compatProxy.getSignedKey();
        parameters.put("signed_key", signedKey);
        if (!TextUtils.isEmpty(phoneNumber)){
            parameters.put("phone_no",phoneNumber);
        }else{
            // A missing number becomes an empty string instead of staying null, because string
            // concatenation in the signature would otherwise insert the text null; the phone_no
            // parameter is omitted in this case.
            phoneNumber = "";
        }
        String gameId = compatProxy.getGameId();
        parameters.put("m_game_id",compatProxy.getGameId());
        parameters.put("scenario",scenario.getTypeName());
        parameters.put("resend",resend?"1":"0");

        // The current time in milliseconds, as a decimal string, is sent as m_key and also ends
        // the signed string, so each request has its own signature input.
        String key = System.currentTimeMillis()+"";
        parameters.put("m_key",key);
        String secretkey = compatProxy.getSecretKey();
        Log.i("IGGService","MD5 RawStr:"+phoneNumber+scenario.getTypeName()+gameId+key);
        // m_data is the MD5 of phone number, scenario type name, signed key, game id, secret key
        // and m_key concatenated in that order with no separators; reordering any part changes the
        // digest.
        parameters.put("m_data",new MD5().getMD5ofStr(phoneNumber+scenario.getTypeName()+signedKey+gameId+secretkey+key));
        Log.i("IGGService","md5:"+new MD5().getMD5ofStr(phoneNumber+scenario.getTypeName()+signedKey+gameId+secretkey+key));
        IGGServiceRequest.Builder builder= new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/sendVerificationCodeMsg?short_code=1"))
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, JSONObject responseData, String responseString) {
                        // A failed request goes through convertSendCodeError; the response body is
                        // only parsed when no error occurred.
                        if(e.isOccurred()){
                            listener.onComplete(convertSendCodeError(e), null);
                        }else{
                            Log.i(TAG,"requestVerficationCode: "+ responseString);
                            int shortErrCode = 0;
                            try {
                                JSONObject rootObject = new JSONObject(responseString);
                                // shortErrCode is read from the raw response text while countdown
                                // comes from responseData; a missing or non-integer shortErrCode
                                // throws and ends in the catch below.
                                shortErrCode = rootObject.getInt("shortErrCode");
                                // Codes 0 and 21 both count as a successful send; any other value
                                // is reported as 111110/20 carrying that code.
                                if(shortErrCode==0 || shortErrCode==21){
                                    // countdown stays 0 when the response has no countdown field.
                                    int countdown=0;
                                    if(responseData.has("countdown")) {
                                        countdown = responseData.getInt("countdown");
                                    }
                                    IGGMobilePhoneNumberVerficationCodeResult result = new IGGMobilePhoneNumberVerficationCodeResult(countdown);
                                    // Only a successful send records the scenario and sets resend,
                                    // so after a failed first attempt the next send still goes out
                                    // as a non-resend.
                                    lastScenario=scenario;
                                    resend=true;
                                    listener.onComplete(IGGException.noneException(), result);
                                }else{
                                    listener.onComplete(IGGExceptionUtils.instanceIGGException("111110", "20", shortErrCode), null);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                // Any exception raised in the try block, parse failures included,
                                // is reported as 111109/20 with 301 and a null result.
                                listener.onComplete(IGGExceptionUtils.instanceIGGException("111109", "20", 301), null);
                            }
                        }
                    }
                });
        // Uses the legacy CGI request type; this method returns nothing, and every outcome reaches
        // the caller only through the listener.
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(builder.build(),new IGGCGIServiceLegacyRequest());
    }

    /**
     * maps a service error to an SDK error
     * */
    private IGGException convertSendCodeError(IGGException error){
        IGGException result;
        IGGException underError = IGGException.exception(error.getCode());
        int errorCode=Integer.parseInt(error.getCode());
        switch (errorCode){
            case 5000:
                result= IGGException.exception("111109","20").underlyingException(underError);
                break;
            case 5001:
                result= IGGException.exception("111109","20").underlyingException(underError);
                break;
            case 4000:
            case 6000:
                result= IGGException.exception("111108","32").underlyingException(underError);
                break;
            default:
                result= IGGExceptionUtils.instanceIGGException("111110", "10", errorCode);
                break;
        }
        return result;
    }


    /**
     * Binds the account behind the proxy's signed key to the number, using a code from an earlier
     * send; number and code go straight to IGGLoginService.thirdAccountBind with type phone_no.
     */
    public void bindWithMobilePhoneNumber(String phoneNumber, String verificationCode, final BindWithMobilePhoneNumberListener listener) {
        IGGLoginService loginService = new IGGLoginService();
        loginService.thirdAccountBind(compatProxy.getSignedKey(), "phone_no", phoneNumber, verificationCode, new IGGLoginService.LoginOperationListener() {
            @Override
            public void onLoginOperationFinished(IGGException error, Map<String, Object> responseMap) {
                if(error.isOccurred()){
                    IGGException result = convertBindError(error);
                    listener.onComplete(result, IGGAccountSession.currentSession);
                }else{
                    // shortErrCode and success are cast to String, so they must be String values
                    // in responseMap; a missing shortErrCode is reported as 111106/20 with 1004.
                    String shortErrCodeString = (String)responseMap.get("shortErrCode");
                    if(shortErrCodeString==null){
                        listener.onComplete(IGGExceptionUtils.instanceIGGException("111106", "20", 1004), IGGAccountSession.currentSession);
                        return;
                    }
                    if(shortErrCodeString.equals("0") ) {
                        // With shortErrCode 0, only success equal to 1 marks the current session
                        // as bound; any other success value reports 111107/10 with 200002 and
                        // leaves the session flag unchanged.
                        if (((String)responseMap.get("success")).equals("1")) {
                            IGGAccountSession.currentSession.setHasBind(true);
                            listener.onComplete(IGGException.noneException(), IGGAccountSession.currentSession);
                        }else{
                            listener.onComplete(IGGExceptionUtils.instanceIGGException("111107", "10", 200002), IGGAccountSession.currentSession);
                        }
                    }else{
                        // A non-zero shortErrCode becomes the underlying exception of 111107/20,
                        // keeping its original string.
                        listener.onComplete(IGGException.exception("111107", "20").underlyingException(IGGException.exception(shortErrCodeString)), IGGAccountSession.currentSession);
                    }
                }
            }
        });
    }

    /**
     * Bind failures: 5000 and 5001 map to 111106/20, 4000 and 6000 to 111105/32, everything else
     * to 111104/10, each wrapping the original code, which must parse as an integer.
     */
    private IGGException convertBindError(IGGException error){
        IGGException result;
        IGGException underError = IGGException.exception(error.getCode());
        int errorCode=Integer.parseInt(error.getCode());
        switch (errorCode){
            case 5000:
                result= IGGException.exception("111106","20").underlyingException(underError);
                break;
            case 5001:
                result= IGGException.exception("111106","20").underlyingException(underError);
                break;
            case 4000:
            case 6000:
                result= IGGException.exception("111105","32").underlyingException(underError);
                break;
            default:
                result= IGGException.exception("111104","10").underlyingException(underError);
                break;
        }
        return result;
    }

    /**
     * Logs in with a number and verification code; on success the current session is replaced, on
     * failure it is invalidated.
     */
    public void loginWithMobilePhoneNumber(final String phoneNumber, String verificationCode, final LoginWithMobilePhoneNumberListener listener){
        IGGLoginInfo loginInfo = new IGGLoginInfo();
        // The expiry string is computed before the request starts, so the stored expiry counts
        // from the call, not from the response.
        final String expireTime = getExpireTime();
        Log.i("GuestLoginOperation","expireTime\uff1a"+expireTime);
        // The keep time sent to the service and the expiry stored in the session both derive from
        // ACCESS_KEY_EXPIRED_IN.
        loginInfo.setKeepTime(IGGMobilePhoneNumberAuthentication.ACCESS_KEY_EXPIRED_IN);
        loginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
        loginInfo.setType("phone_no");
        // The phone number serves as the platform id for the phone_no login type.
        loginInfo.setPlatformId(phoneNumber);
        loginInfo.setVerificationCode(verificationCode);
        try {
            new IGGLoginService().thirdFacebookAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
                @Override
                public void onLoginOperationFinished(IGGException error, Map<String, Object> responseMap) {
                    // Any error that is not none maps through convertLoginError and invalidates
                    // the current session, and the value returned by the invalidation is passed to
                    // the listener.
                    if (!error.isNone()) {
                        listener.onComplete(convertLoginError(error), IGGAccountSession.invalidateCurrentSession());
                    } else {
                        // IggId must be a String and AccessKey must be present in responseMap, or
                        // the cast or toString throws inside the callback; the new session carries
                        // the phone number and the expiry computed before the request.
                        IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.PHONE_NO, (String) responseMap.get("IggId"), responseMap.get("AccessKey").toString(), true, expireTime, null,phoneNumber);
                        listener.onComplete(IGGException.noneException(), IGGAccountSession.currentSession);
                    }
                }
            });
        }catch (Exception e){
            // Reached only by exceptions thrown while starting the login call; the listener then
            // gets 111101/20 with 200002 and a null session.
            listener.onComplete(IGGExceptionUtils.instanceIGGException("111101", "20", 200002), null);
        }
    }

    /**
     * Login failures: 5000 and 5001 map to 111103/20, 4000 and 6000 to 111102/32, everything else
     * to 111101/10, each wrapping the original code, which must parse as an integer.
     */
    private IGGException convertLoginError(IGGException error){
        IGGException result;
        IGGException underError = IGGException.exception(error.getCode());
        int errorCode=Integer.parseInt(error.getCode());
        switch (errorCode){
            case 5000:
                result= IGGException.exception("111103","20").underlyingException(underError);
                break;
            case 5001:
                result= IGGException.exception("111103","20").underlyingException(underError);
                break;
            case 4000:
            case 6000:
                result= IGGException.exception("111102","32").underlyingException(underError);
                break;
            default:
                result= IGGException.exception("111101","10").underlyingException(underError);
                break;
        }
        return result;
    }

    /**
     * Asks getUserBind for the phone_no bindings of the account behind the signed key; no
     * verification code is involved.
     */
    public void getState(final GetStateListener listener) {
        final HashMap<String,String> heads=null;
        final HashMap<String,String> parameters=new HashMap<String,String>();
        parameters.put("signed_key", compatProxy.getSignedKey());
        parameters.put("m_game_id", compatProxy.getGameId());
        parameters.put("type","phone_no");

        IGGServiceRequest.Builder builder= new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/getUserBind?short_code=1"))
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, JSONObject responseData, String responseString) {
                        if(e.isOccurred()){
                            listener.onComplete(convertGetStateError(e), false,null);
                        }else{
                            Log.i(TAG,"getState: "+ responseString);
                            try {
                                JSONObject rootObject = new JSONObject(responseString);
                                // shortErrCode is read as a string and then parsed; non-numeric
                                // text throws NumberFormatException, which the catch below handles
                                // as well.
                                String shortErrCodeStr = rootObject.getString("shortErrCode");
                                Log.i(TAG,"shortErrCode:"+shortErrCodeStr);
                                int shortErrorCodeInt=Integer.parseInt(shortErrCodeStr);
                                if(shortErrorCodeInt==0){
                                    String phoneNumber="";
                                    // Only the first entry of the phone_no array is used: an array
                                    // with two entries gives hasBind true with the first one,
                                    // while an absent field or empty array leaves the empty string
                                    // and gives hasBind false.
                                    if(responseData.has("phone_no")){
                                        JSONArray phonesJsonArray= responseData.getJSONArray("phone_no");
                                        if (phonesJsonArray!=null&&phonesJsonArray.length()>0){
                                            phoneNumber=phonesJsonArray.getString(0);
                                        }
                                    }
                                    if(!TextUtils.isEmpty(phoneNumber)){
                                        listener.onComplete(IGGException.noneException(), true, phoneNumber);
                                    }else{
                                        listener.onComplete(IGGException.noneException(), false, phoneNumber);
                                    }
                                }else{
                                    // A non-zero shortErrCode becomes 111704/20 carrying that
                                    // code, with hasBind false; parse failures in the catch use
                                    // the same code with 301.
                                    listener.onComplete(IGGExceptionUtils.instanceIGGException("111704", "20", shortErrorCodeInt), false, null);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                listener.onComplete(IGGExceptionUtils.instanceIGGException("111704", "20", 301), false, null);
                            }
                        }
                    }
                });
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(builder.build(),new IGGCGIServiceLegacyRequest());
    }

    /**
     * getState failures use the same table as convertSendCodeError: 5000 and 5001 to 111109/20,
     * 4000 and 6000 to 111108/32, others to 111110/10.
     */
    private IGGException convertGetStateError(IGGException error){
        IGGException result;
        IGGException underError = IGGException.exception(error.getCode());
        int errorCode=Integer.parseInt(error.getCode());
        switch (errorCode){
            case 5000:
                result= IGGException.exception("111109","20").underlyingException(underError);
                break;
            case 5001:
                result= IGGException.exception("111109","20").underlyingException(underError);
                break;
            case 4000:
            case 6000:
                result= IGGException.exception("111108","32").underlyingException(underError);
                break;
            default:
                result= IGGExceptionUtils.instanceIGGException("111110", "10", errorCode);
                break;
        }
        return result;
    }

    /**
     * identifying old number for rebinding
     * */
    public void identifyingOldNumberForRebinding(String verificationCode, ChangePhoneNumberBindListener listener) {
        // First of the two change requests: sends scenario CHANGE_STEP_CURRENT with no phone_no
        // parameter, only the verification code.
        sendChangePhoneNumberRequest(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_CURRENT, null, verificationCode, listener);
    }

    /**
     * rebinding with phone number (use new phone number)
     * */
    public void rebindWithPhoneNumber(String phoneNumber, String verificationCode, ChangePhoneNumberBindListener listener) {
        // Second change request: sends scenario CHANGE_STEP_NEW with the new number and its
        // verification code.
        sendChangePhoneNumberRequest(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_NEW, phoneNumber, verificationCode, listener);
    }

    /**
     * Serves both change steps, which differ only in scenario and in whether phone_no is sent; an
     * empty number is omitted, not sent blank. Outcomes are noneException for shortErrCode 0,
     * 111118/20 with the code for any other value, 111117/20 with 301 for unparsable JSON, or
     * convertChangePhoneError for a failed request.
     */
    private void sendChangePhoneNumberRequest(IGGMobilePhoneNumberVerificationScenario scenario,String phoneNumber, String verificationCode, final ChangePhoneNumberBindListener listener) {
        final HashMap<String, String> heads = null;
        final HashMap<String, String> parameters = new HashMap<String, String>();

        String signedKey = compatProxy.getSignedKey();
        parameters.put("signed_key", signedKey);
        if (!TextUtils.isEmpty(phoneNumber)) {
            parameters.put("phone_no", phoneNumber);
        }
        parameters.put("m_game_id", compatProxy.getGameId());
        parameters.put("scenario", scenario.getTypeName());
        parameters.put("verification_code", verificationCode);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/changePhoneNo?short_code=1"))
                .heads(heads)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, JSONObject responseData, String responseString) {
                        if (e.isOccurred()) {
                            listener.onComplete(convertChangePhoneError(e));
                        } else {
                            Log.i(TAG, "requestChangePhoneNo: " + responseString);
                            try {
                                JSONObject rootObject = new JSONObject(responseString);
                                String shortErrCodeStr = rootObject.getString("shortErrCode");
                                Log.i(TAG, "shortErrCode:" + shortErrCodeStr);
                                int shortErrorCodeInt = Integer.parseInt(shortErrCodeStr);
                                if (shortErrorCodeInt == 0) {
                                    listener.onComplete(IGGException.noneException());
                                } else {
                                    listener.onComplete(IGGExceptionUtils.instanceIGGException("111118", "20", shortErrorCodeInt));
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                listener.onComplete(IGGExceptionUtils.instanceIGGException("111117", "20", 301));
                            }
                        }
                    }
                });

        new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Change-number failures reuse the send-code table: 5000 and 5001 to 111109/20, 4000 and 6000
     * to 111108/32, others to 111110/10.
     */
    private IGGException convertChangePhoneError(IGGException error){
        IGGException result;
        IGGException underError = IGGException.exception(error.getCode());
        int errorCode=Integer.parseInt(error.getCode());
        switch (errorCode){
            case 5000:
                result= IGGException.exception("111109","20").underlyingException(underError);
                break;
            case 5001:
                result= IGGException.exception("111109","20").underlyingException(underError);
                break;
            case 4000:
            case 6000:
                result= IGGException.exception("111108","32").underlyingException(underError);
                break;
            default:
                result= IGGExceptionUtils.instanceIGGException("111110", "10", errorCode);
                break;
        }
        return result;
    }



    /**
     * Returns now plus ACCESS_KEY_EXPIRED_IN seconds as yyyy-MM-dd HH:mm:ss in the default time
     * zone; Locale.US keeps the digits ASCII whatever the device locale.
     */
    public static String getExpireTime(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.US);
        // Seconds become milliseconds with a long multiply: 2592000 * 1000 = 2592000000, past
        // Integer.MAX_VALUE 2147483647, so an int multiply would overflow.
        return format.format(new Date().getTime()+IGGMobilePhoneNumberAuthentication.ACCESS_KEY_EXPIRED_IN*1000L);
    }

}
