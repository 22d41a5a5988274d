package com.syvitia.sdk.translate;

// SKELETON: to be completed (translate)
public class IGGTranslation {
    public String getText() { return null; }
    public String getSourceLanguage() { return null; }
}
