/*
 * Click handler that reads start and end times from two text fields and asks LockDetailActivity to
 * sync them to the lock, but only while YDBleManager reports a connection; otherwise it shows a
 * toast.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norbetro.valtetro.utils.DateUtils;
import com.norbetro.ydbleapi.manager.YDBleManager;

class SyncTimeClickListener implements android.view.View.OnClickListener{
    private final LockDetailActivity lockDetailActivity;
    private final EditText endTimeEdit;
    private final EditText startTimeEdit;

    SyncTimeClickListener(LockDetailActivity lockDetailActivity ,EditText startTimeEdit, EditText endTimeEdit){
        this.lockDetailActivity = lockDetailActivity;
        this.startTimeEdit = startTimeEdit;
        this.endTimeEdit = endTimeEdit;
    }

    @Override
    public void onClick(View v) {
        String startTxt = startTimeEdit.getText().toString();
        // Both texts are parsed with the twelve-digit yyyyMMddHHmm pattern before the connection
        // check, so parsing runs even when no lock is connected.
        long startTime = DateUtils.getTime(startTxt, "yyyyMMddHHmm");
        long endTime = DateUtils.getTime(endTimeEdit.getText().toString(), "yyyyMMddHHmm");

        if(YDBleManager.getInstance().isConnect()){
            lockDetailActivity.syncTimeToLock(startTime, endTime);
        }else{
            Toast.makeText(lockDetailActivity.mContext, "请先连接门锁", Toast.LENGTH_SHORT).show();
        }
    }
}
