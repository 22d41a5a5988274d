/*
 * Sends a batch of texts in one form request to the server's /translate/texts endpoint and turns
 * the reply into an IGGTranslationSet. The public methods all funnel into translate, which
 * serializes the texts as a JSON array in source order. Named requests also pass the names in that
 * order, so each translation can be looked up by name. The timeout is the only mutable state and
 * is read when a request is built.
 */
package com.syvitia.sdk.translate;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.IGGService;
import com.syvitia.sdk.service.IGGServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Translates texts from one language into another through the game's translation service. An
 * empty source language lets the service find it. The listener is called on the main thread.
 */
public class IGGTranslator {
    private final IGGSDKConstant.IGGIDC idc;
    private final String gameId;
    private final String sourceLanguage;
    private final String targetLanguage;
    /**
     * 0 until setTimeout is called; only positive values reach the request.
     */
    private int timeout;

    public IGGTranslator(IGGSDKConstant.IGGIDC idc, String gameId, String sourceLanguage, String targetLanguage) {
        this.idc = idc;
        this.gameId = gameId;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    /** The request's timeout in milliseconds (the service layer's default when not set). */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void translateText(IGGTranslationSource source, IGGTranslatorListener listener) {
        List<IGGTranslationSource> sources = new ArrayList<IGGTranslationSource>();
        sources.add(source);
        translateTexts(sources, listener);
    }

    public void translateTexts(List<IGGTranslationSource> sources, IGGTranslatorListener listener) {
        // Copied so that changes the caller makes to its list after this call cannot change which
        // sources onFailed reports or how many translations are expected.
        translate(new ArrayList<IGGTranslationSource>(sources), null, listener);
    }

    public void translateNamedTexts(List<IGGTranslationNamedSource> sources, IGGTranslatorListener listener) {
        // names[i] is the name of sources[i], which is what lets the set map each answer back to
        // its name.
        List<String> names = new ArrayList<String>();
        for (IGGTranslationNamedSource source : sources) {
            names.add(source.getName());
        }
        translate(new ArrayList<IGGTranslationSource>(sources), names, listener);
    }

    private void translate(final List<IGGTranslationSource> sources, final List<String> names,
                           final IGGTranslatorListener listener) {
        JSONArray texts = new JSONArray();
        for (IGGTranslationSource source : sources) {
            texts.put(source.getText());
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("game_id", gameId);
        // Absent idc, source and target go out as empty strings rather than being left out.
        parameters.put("idc", idc == null ? "" : idc.name());
        parameters.put("source", sourceLanguage == null ? "" : sourceLanguage);
        parameters.put("target", targetLanguage == null ? "" : targetLanguage);
        parameters.put("texts", texts.toString());
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .url(IGGURLHelper.getServerURL() + "/translate/texts")
                .parameters(parameters);
        if (timeout > 0) {
            builder.timeout(timeout);
        }
        new IGGService().CGIRequest(builder, new IGGService.CGIAnswerListener() {
            @Override
            public void onAnswer(IGGException e, JSONObject data) {
                JSONArray answers = e.isNone() ? data.optJSONArray("translations") : null;
                // The reply must hold exactly one translation per source, since they are matched
                // by position: two sources answered with one entry fail as ERROR_BAD_RESPONSE.
                if (e.isNone() && (answers == null || answers.length() != sources.size())) {
                    e = IGGException.exception(IGGCGIServiceLegacyRequest.ERROR_BAD_RESPONSE);
                }
                if (e.isOccurred()) {
                    // onFailed gets the copied source list, in request order.
                    listener.onFailed(e, sources);
                    return;
                }
                List<IGGTranslation> translations = new ArrayList<IGGTranslation>();
                for (int i = 0; i < answers.length(); i++) {
                    JSONObject answer = answers.optJSONObject(i);
                    translations.add(new IGGTranslation(answer.optString("text"), answer.optString("sourceLanguage")));
                }
                // A null names list marks a plain request (NORMAL); otherwise the set also indexes
                // by name, and with duplicate names the later source wins.
                listener.onTranslated(new IGGTranslationSet(names == null ? IGGSDKConstant.IGGTranslationType.NORMAL
                        : IGGSDKConstant.IGGTranslationType.NAME, translations, names));
            }
        });
    }
}
