package com.syvitia.sdk.translate;

import java.util.List;

// SKELETON: to be completed (translate)
public class IGGTranslationSource {
    public IGGTranslationSource() { }
    public IGGTranslationSource(String text) { }
    public List<IGGTranslationSource> createSources(List<String> texts) { return null; }
}
