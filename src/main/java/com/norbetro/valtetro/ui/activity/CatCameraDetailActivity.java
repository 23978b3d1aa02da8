package com.norbetro.valtetro.ui.activity;

/**
 * The camera live page, under the name every caller opens (lists, notifications, the Wi-Fi setup
 * and the records). The screen itself is CatCameraDetailActivityOld; its ButterKnife binding and
 * EventBus subscriber are found through the superclass.
 */
public class CatCameraDetailActivity extends CatCameraDetailActivityOld {
}
