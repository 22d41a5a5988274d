package com.syvitia.sdk.translate;

import com.syvitia.sdk.IGGSDKConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The translations of one request: by index for plain sources (NORMAL), by name for named ones (NAME).
 */
public class IGGTranslationSet {
    private final IGGSDKConstant.IGGTranslationType type;
    private final List<IGGTranslation> translations;
    private final Map<String, IGGTranslation> byName = new HashMap<String, IGGTranslation>();

    IGGTranslationSet(IGGSDKConstant.IGGTranslationType type, List<IGGTranslation> translations, List<String> names) {
        this.type = type;
        this.translations = translations;
        if (names != null) {
            for (int i = 0; i < names.size() && i < translations.size(); i++) {
                byName.put(names.get(i), translations.get(i));
            }
        }
    }

    public IGGSDKConstant.IGGTranslationType getType() {
        return type;
    }

    /** The translation of the source at index, or null. */
    public IGGTranslation getByIndex(int index) {
        return index >= 0 && index < translations.size() ? translations.get(index) : null;
    }

    /** The translation of the source named name, or null. */
    public IGGTranslation getByName(String name) {
        return byName.get(name);
    }
}
