/*
 * Looks up a currency code from a two-letter country code, using a static table that is filled on
 * the first lookup.
 */
package com.syvitia.util;

import java.util.HashMap;

/**
 * 获取国家相对应的货币
 */

public class Currency {

    private static HashMap<String, String> currencyByCountry = null;

    public static String getCurrency(String country) {
        // The table is built once, on the first call, and every later call only reads it.
        if (currencyByCountry == null) {
            currencyByCountry = new HashMap<String, String>();

            currencyByCountry.put("US", "USD");
            currencyByCountry.put("AS", "USD");
            currencyByCountry.put("CN", "RMB");
            currencyByCountry.put("ES", "EUR");
            currencyByCountry.put("TW", "TWD");

            currencyByCountry.put("BR", "BRL");
            currencyByCountry.put("MX", "MXN");
            currencyByCountry.put("TH", "THB");
            currencyByCountry.put("RU", "RUB");

            currencyByCountry.put("JP", "JPY");
            currencyByCountry.put("KR", "KRW");
            currencyByCountry.put("ID", "IDR");
            currencyByCountry.put("VN", "VND");
            currencyByCountry.put("AE", "AED");
            currencyByCountry.put("QA", "QAR");
            currencyByCountry.put("EG", "EGP");
            currencyByCountry.put("IN", "INR");
            currencyByCountry.put("SG", "SGD");
            currencyByCountry.put("CA", "CAD");
            currencyByCountry.put("GB", "GBP");
            currencyByCountry.put("AU", "AUD");
            currencyByCountry.put("MO", "MOP");
            currencyByCountry.put("PH", "PHP");
            currencyByCountry.put("CO", "COP");
            currencyByCountry.put("MY", "MYR");
        }

        // Keys are upper-case and matched exactly. "AS" gives "USD", while "us", an unlisted code
        // such as "FR", or null gives null.
        return currencyByCountry.get(country);
    }
}
