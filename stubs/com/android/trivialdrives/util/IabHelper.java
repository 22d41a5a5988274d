package com.android.trivialdrives.util;

import android.content.Intent;

// SKELETON: to be completed (payment) - stand-in for Google Play billing's helper
public class IabHelper {
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
}
