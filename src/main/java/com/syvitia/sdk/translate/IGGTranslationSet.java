package com.syvitia.sdk.translate;

import com.syvitia.sdk.IGGSDKConstant;

// SKELETON: to be completed (translate)
public class IGGTranslationSet {
    public IGGSDKConstant.IGGTranslationType getType() { return null; }
    public IGGTranslation getByIndex(int index) { return null; }
    public IGGTranslation getByName(String name) { return null; }
}
