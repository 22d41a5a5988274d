package com.syvitia.sdk.translate;

import java.util.List;
import java.util.Map;

// SKELETON: to be completed (translate)
public class IGGTranslationNamedSource extends IGGTranslationSource {
    public List<IGGTranslationNamedSource> createSources(Map<String, String> texts) { return null; }
}
