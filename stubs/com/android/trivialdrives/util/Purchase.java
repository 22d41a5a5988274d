package com.android.trivialdrives.util;

// SKELETON: to be completed (payment) - stand-in for Google Play billing's purchase
public class Purchase {
}
