package com.norbetro.valtetro.common;

/**
 * Lock model groups used by the screens.
 */
public class Constants {

    /** The F3S/F3P lock models (touch and T3 Pro). */
    public static final String[] LOCK_F3S_F3P_MODEL_ARR = new String[]{"DSL-C05", "DSL-C09"};
}
