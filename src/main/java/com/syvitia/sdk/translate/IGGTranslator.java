package com.syvitia.sdk.translate;

import com.syvitia.sdk.IGGSDKConstant;

import java.util.List;

// SKELETON: to be completed (translate)
public class IGGTranslator {
    public IGGTranslator(IGGSDKConstant.IGGIDC idc, String gameId, String sourceLanguage, String targetLanguage) { }
    public void setTimeout(int timeout) { }
    public void translateText(IGGTranslationSource source, IGGTranslatorListener listener) { }
    public void translateTexts(List<IGGTranslationSource> sources, IGGTranslatorListener listener) { }
    public void translateNamedTexts(List<IGGTranslationNamedSource> sources, IGGTranslatorListener listener) { }
}
