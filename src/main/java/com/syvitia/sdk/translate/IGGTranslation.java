package com.syvitia.sdk.translate;

/**
 * The translation of one source, with the language the server found the source written in.
 */
public class IGGTranslation {
    private final String text;
    private final String sourceLanguage;

    IGGTranslation(String text, String sourceLanguage) {
        this.text = text;
        this.sourceLanguage = sourceLanguage;
    }

    public String getText() {
        return text;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }
}
