/*
 * Translates text for the Unity side through the SDK translator, with one Translate overload each
 * for a single string, a list of strings and a keyed map. Each call builds a fresh IGGTranslator
 * from the SDK's game id and data center, submits the text and returns at once. The result arrives
 * later on an anonymous IGGTranslatorListener. Every outcome leaves through CallBack to one of two
 * Unity method names. A success sends plain text, a JSON array or a JSON object depending on the
 * overload, and every failure sends a readable message string. The class is a lazily created
 * singleton and keeps no translation state between calls.
 */
package com.syvitia.sdkbusiness;

import android.app.Activity;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.translate.IGGTranslation;
import com.syvitia.sdk.translate.IGGTranslationNamedSource;
import com.syvitia.sdk.translate.IGGTranslationSet;
import com.syvitia.sdk.translate.IGGTranslationSource;
import com.syvitia.sdk.translate.IGGTranslator;
import com.syvitia.sdk.translate.IGGTranslatorListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

public class TextTranslator {
	
	/*
	 * 
	 * unity call backfunction
	 */
    String TranslatorSuccessfulCallBack = "TranslateSuccessfulCallBack";
    /**
     * Unity method names that CallBack targets: the success name above receives the translated
     * payload, and this failure name receives an error sentence for both SDK errors and unexpected
     * result types.
     */
    String TranslatorFailedCallBack = "TranslateFailedCallBack";


    private static TextTranslator instance = null;

    private TextTranslator() {
    }

    /**
     * 单例对象
     * 线程安全
     */
    public static synchronized TextTranslator sharedInstance() {
        // The method is synchronized on the class, so two threads asking at the same time for the
        // first instance still end up with a single object.
        if (instance == null) {
            instance = new TextTranslator();
        }
        return instance;
    }

    public static final String TAG = "TextTranslator";

    // activity
    Activity getActivity() {
        return IGGSDKPlugin.instance().getActivity();
    }

    /**
     * Single exit for every translation outcome: pFunctionName selects the Unity handler and
     * pCallBackString is the payload, passed unchanged to the plugin.
     */
    void CallBack(String pFunctionName, String pCallBackString) {
        IGGSDKPlugin.instance().SendMessageToUnity(pFunctionName, pCallBackString);
    }




    //translation single
    /**
     * @method 单段文本使用的翻译
     * @param text 翻译的文本
     * @param targetLanguage 翻译成需要的语言
     * @param sourceLanguage 文本的语言
     *
     * */
    public void Translate(String text, String targetLanguage, String sourceLanguage){
        // Unlike the other two overloads, this one takes the target language before the source;
        // the constructor below still receives source then target. The game id and data center are
        // read on every call, so a change made in the SDK applies to the next request.
        String gameId = IGGSDK.sharedInstance().getGameId();
        IGGSDKConstant.IGGIDC idc = IGGSDK.sharedInstance().getDataCenter();
        IGGTranslator translator = new IGGTranslator(idc,gameId, sourceLanguage, targetLanguage);
        IGGTranslationSource textSource = new IGGTranslationSource(text);
        translator.translateText(textSource, new IGGTranslatorListener() {
            @Override
            public void onTranslated(IGGTranslationSet translationSet) {
                // handle the translated result.
                IGGTranslation translation;
                // Only a NORMAL result set counts as success. Index 0 holds the result for the one
                // text submitted.
                if (translationSet.getType() == IGGSDKConstant.IGGTranslationType.NORMAL) {
                    // 获取翻译原数组中第一条语言的翻译结果
                    translation = translationSet.getByIndex(0);
                    Log.e("getSourceLanguage",translation.getSourceLanguage());
                    // The payload is the bare translated string, not JSON, so the Unity handler
                    // must not parse it.
                    CallBack(TranslatorSuccessfulCallBack,translation.getText());
                }else{
                    CallBack(TranslatorFailedCallBack,"The type of the translation is not valid.");
                }

            }

            @Override
            public void onFailed(IGGException ex, List<IGGTranslationSource> failedSources) {
                // handle error.
                Log.e("error","error code:"+ex.getCode());
                Log.e("error","error message:"+ex.getLocalizedMessage());
                // failedSources is ignored. The message carries the SDK code and text, for example
                // "The translate failed. the Error codes is 5. The error message is :timeout" for
                // code 5.
                CallBack(TranslatorFailedCallBack,"The translate failed. the Error codes is "+ex.getCode()+". The error message is :"+ex.getLocalizedMessage());
            }
        });
    }

    //translation array
    /**
     * @method 多段文本使用的翻译
     * @param texts 翻译的文本数组
     * @param sourceLanguage 文本的语言
     * @param targetLanguage 要翻译成需要的语言
     *
     * */
    public void Translate(List<String> texts, String sourceLanguage, String targetLanguage){
        String gameId = IGGSDK.sharedInstance().getGameId();
        IGGSDKConstant.IGGIDC idc = IGGSDK.sharedInstance().getDataCenter();
        IGGTranslator translator = new IGGTranslator(idc,gameId, sourceLanguage, targetLanguage);
        IGGTranslationSource textSources = new IGGTranslationSource();
        // createSources is called on an empty source object only to turn the list of strings into
        // a list of sources, one per string.
        List<IGGTranslationSource> textSourceList = textSources.createSources(texts);
        translator.translateTexts(textSourceList, new IGGTranslatorListener() {
            @Override
            public void onTranslated(IGGTranslationSet translationSet) {
                // handle translated result
                IGGTranslation translation;
                // The callback carries a JSON array of the translated texts, in the list's order.
                if (translationSet.getType() == IGGSDKConstant.IGGTranslationType.NORMAL) {
                    // This first read only feeds the log line below. The loop reads index 0 again.
                    translation = translationSet.getByIndex(0);
                    Log.e("getSourceLanguage","==>"+translation.getSourceLanguage());
                    JSONArray translated = new JSONArray();
                    // The loop has no size bound and stops at the first index for which getByIndex
                    // returns null. For three texts it adds indices 0, 1 and 2, and ends when
                    // index 3 gives null.
                    for (int i = 0; (translation = translationSet.getByIndex(i)) != null; i++) {
                        translated.put(translation.getText());
                    }
                    // For ["Hi","Bye"] the payload would be a JSON string such as
                    // ["Hola","Adiós"].
                    CallBack(TranslatorSuccessfulCallBack,translated.toString());
                }else{
                    CallBack(TranslatorFailedCallBack,"The type of the translation is not valid.");
                }
            }

            @Override
            public void onFailed(IGGException ex, List<IGGTranslationSource> failedSources) {
                // handle error.
                Log.e("error","error code:"+ex.getCode());
                Log.e("error","error message:"+ex.getLocalizedMessage());
                CallBack(TranslatorFailedCallBack,"The translate failed. the Error codes is "+ex.getCode()+". The error message is :"+ex.getLocalizedMessage());
            }
        });
    }


    //translation named
    /**
     * @method 有key的语言合集使用的翻译
     * @param texts 翻译的文本数组
     * @param sourceLanguage 文本的语言
     * @param targetLanguage 要翻译成需要的语言
     *
     * */
    public void Translate(HashMap<String,String> texts, String sourceLanguage, String targetLanguage){
        String gameId = IGGSDK.sharedInstance().getGameId();
        // The timeout is set only here; the other overloads keep the translator's default.
        IGGSDKConstant.IGGIDC idc = IGGSDK.sharedInstance().getDataCenter();
        IGGTranslator translator = new IGGTranslator(idc ,gameId, sourceLanguage, targetLanguage);
        // The value is passed to the SDK as is.
        translator.setTimeout(10000);
        IGGTranslationNamedSource textSource = new IGGTranslationNamedSource();
        // Each map key becomes the name of one source, and the results are later looked up by that
        // name.
        List<IGGTranslationNamedSource> namedSourceList = textSource.createSources(texts);

        translator.translateNamedTexts(namedSourceList, new IGGTranslatorListener() {
            @Override
            public void onTranslated(IGGTranslationSet translationSet) {
                // handle translated result
                IGGTranslation translation;
                // Results are looked up by key; the callback carries a JSON object of each key's
                // translated text.
                if (translationSet.getType() == IGGSDKConstant.IGGTranslationType.NAME) {
                    //获取的是key后的值
                    JSONObject translated = new JSONObject();
                    try {
                        // The loop walks the caller's map, not the result set. The output
                        // therefore holds exactly the keys that were sent, in HashMap iteration
                        // order.
                        for (String key : texts.keySet()) {
                            translation = translationSet.getByName(key);
                            Log.e("getSourceLanguage",key+"=>"+translation.getSourceLanguage());
                            translated.put(key, translation.getText());
                        }
                    } catch (JSONException e) {
                        // If put throws, the error is only logged, and the object built so far is
                        // still sent below as a success.
                        Log.e("error", e.toString());
                    }
                    // For {"a":"Hi"} the payload would be a string such as {"a":"Hola"}.
                    CallBack(TranslatorSuccessfulCallBack,translated.toString());
                }else{
                    CallBack(TranslatorFailedCallBack,"The type of the translation is not valid.");
                }
            }

            @Override
            public void onFailed(IGGException ex, List<IGGTranslationSource> failedSources) {
                // handle error
                Log.e("error","error code:"+ex.getCode());
                Log.e("error","error message:"+ex.getLocalizedMessage());
                CallBack(TranslatorFailedCallBack,"The translate failed. the Error codes is "+ex.getCode()+". The error message is :"+ex.getLocalizedMessage());
            }
        });
    }


}
