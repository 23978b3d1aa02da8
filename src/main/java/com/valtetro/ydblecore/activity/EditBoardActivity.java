/*
 * Screen that inflates activity_ble_main; its view and data setup hooks do nothing.
 */
package com.valtetro.ydblecore.activity;

import com.valtetro.ydblecore.R;

public class EditBoardActivity extends BaseActivity {
    @Override
    int getContentId() {
        return R.layout.activity_ble_main;
    }

    @Override
    void initView() {

    }

    @Override
    void initData() {

    }
}
