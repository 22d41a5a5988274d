package com.syvitia.sdk.translate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A text to translate under a name, by which its translation is found again.
 */
public class IGGTranslationNamedSource extends IGGTranslationSource {
    private final String name;

    public IGGTranslationNamedSource() {
        this(null, null);
    }

    public IGGTranslationNamedSource(String name, String text) {
        super(text);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** One named source for each entry of texts (name -> text). */
    public List<IGGTranslationNamedSource> createSources(Map<String, String> texts) {
        List<IGGTranslationNamedSource> sources = new ArrayList<IGGTranslationNamedSource>();
        for (Map.Entry<String, String> entry : texts.entrySet()) {
            sources.add(new IGGTranslationNamedSource(entry.getKey(), entry.getValue()));
        }
        return sources;
    }
}
