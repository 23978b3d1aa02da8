/*
 * Parses a fixed-length serial number by reading three two-character codes at its start: product
 * type, factory and channel. parseLock and parseCenter take the same steps. They reject empty or
 * wrong-length input, decode characters 0-2, 2-4 and 4-6 through the three lookup methods, and
 * return null unless the type matches and both names resolve. An instance created directly with
 * new keeps the class defaults instead.
 */
package com.valtetro.ydservice.model;

import android.text.TextUtils;
import android.util.Log;

public class SerialNumber {
    /**
     * Both parsers require exactly this length, although only the first six characters are
     * decoded. The rest is kept only as part of sn.
     */
    public static final int SERIAL_NUMBER_LENGTH = 20;

    public static final int PRODUCT_TYPE_UNKNOWN = 0;
    public static final int PRODUCT_TYPE_MENCI = 1;
    public static final int PRODUCT_TYPE_LOCK = 2;
    public static final int PRODUCT_TYPE_CENTER  = 3;


    public static final String HARDWARE_REVISION = "1.0.0.0";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    
    public static final String MANUFACTORY_NAME = "examplemaker";
    public static final String MODEL_NUMBER = "lo";

    private static final String TAG = "SerialNumber";

    public String factory = MANUFACTORY_NAME;
    public String manufactory = MANUFACTORY_NAME;
    /**
     * These defaults survive only in an instance created with new SerialNumber(). A parsed
     * instance gets sn, productType, factory and channel overwritten, and manufactory keeps its
     * default.
     */
    public int productType = PRODUCT_TYPE_MENCI;
    public String channel = MANUFACTORY_NAME;
    public String sn;

    public static SerialNumber parseLock(String sn){
        if(TextUtils.isEmpty(sn)){
            return null;
        }

        if(sn.length() != SERIAL_NUMBER_LENGTH){
            return null;
        }

        SerialNumber value = new SerialNumber();
        value.sn = sn;
        // Characters 0-1 select the type, 2-3 the factory and 4-5 the channel. For example, a
        // 20-character value that starts with LK, then a recognised factory pair, then 01 yields
        // PRODUCT_TYPE_LOCK and the second channel name.
        value.productType = getProductType(sn.substring(0, 2));
        value.factory = getFactoryName(sn.substring(2, 4));
        value.channel = getChannelName(sn.substring(4, 6));

        // Any unknown code gives a null name or a type other than lock, and the parse then returns
        // null instead of a partly filled value.
        if(value.productType != PRODUCT_TYPE_LOCK || TextUtils.isEmpty(value.factory) || TextUtils.isEmpty(value.channel)){
            return null;
        }


        return value;
    }

    public static SerialNumber parseCenter(String sn){
        if(TextUtils.isEmpty(sn)){
            return null;
        }

        if(sn.length() != SERIAL_NUMBER_LENGTH){
            return null;
        }

        SerialNumber value = new SerialNumber();
        value.sn = sn;
        value.productType = getProductType(sn.substring(0, 2));
        value.factory = getFactoryName(sn.substring(2, 4));
        value.channel = getChannelName(sn.substring(4, 6));

        if(value.productType != PRODUCT_TYPE_CENTER || TextUtils.isEmpty(value.factory) || TextUtils.isEmpty(value.channel)){
            return null;
        }


        return value;
    }

    /**
     * Matches exactly 00 or 01, case-sensitive. Any other pair, including null, returns null.
     */
    public static String getChannelName(String simple){
        if(TextUtils.equals(simple, "00")){
            return MANUFACTORY_NAME;
        }else if(TextUtils.equals(simple, "01")){
            return "examplechannel";
        }

        return null;
    }

    public static int getProductType(String simple){
        // Logs every code it receives at debug level.
        Log.d(TAG, "simple:" + simple);
        if(TextUtils.isEmpty(simple))
            return PRODUCT_TYPE_UNKNOWN;

        // The model-number match is case-sensitive. The lk and cn checks lower-case the input
        // first, so LK and Cn also match.
        if(TextUtils.equals(simple, MODEL_NUMBER))
            return PRODUCT_TYPE_MENCI;
        else if(TextUtils.equals(simple.toLowerCase(), "lk"))
            return PRODUCT_TYPE_LOCK;
        else if(TextUtils.equals(simple.toLowerCase(), "cn"))
            return PRODUCT_TYPE_CENTER;

        return PRODUCT_TYPE_UNKNOWN;
    }

    public static String getFactoryName(String simple){
        // Lower-cases the code before comparing, so both cases match. A null argument would throw
        // here, but both parsers pass a two-character substring.
        if(TextUtils.equals(simple.toLowerCase(), "jl"))
            return "examplefactory";
        return null;
    }
}
