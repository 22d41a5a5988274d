/*
 * Wraps one text for IGGTranslator; createSources turns a list of strings into sources in the same
 * order, which is the index the translation set later uses for them.
 */
package com.syvitia.sdk.translate;

import java.util.ArrayList;
import java.util.List;

/**
 * One text to translate.
 */
public class IGGTranslationSource {
    private final String text;

    public IGGTranslationSource() {
        this(null);
    }

    public IGGTranslationSource(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** One source for each text, in the list's order. */
    public List<IGGTranslationSource> createSources(List<String> texts) {
        List<IGGTranslationSource> sources = new ArrayList<IGGTranslationSource>();
        for (String text : texts) {
            sources.add(new IGGTranslationSource(text));
        }
        return sources;
    }
}
