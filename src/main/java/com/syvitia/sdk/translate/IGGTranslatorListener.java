/*
 * Receives one translation batch's outcome: either the whole set, or the error and its sources.
 */
package com.syvitia.sdk.translate;

import com.syvitia.sdk.error.IGGException;

import java.util.List;

public interface IGGTranslatorListener {
    void onTranslated(IGGTranslationSet translationSet);

    void onFailed(IGGException ex, List<IGGTranslationSource> failedSources);
}
