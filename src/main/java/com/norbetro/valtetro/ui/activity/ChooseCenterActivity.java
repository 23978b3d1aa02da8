/*
 * Builds a list of the gateways held by DeviceInfoManager and sends the add flow on through the
 * one the user taps. The screen copies the manager's gateway list and derives a display label for
 * each entry in the same order, so a tapped list position selects both a gateway and its label.
 * onCenterChosen then does three things in order. It sets the result, starts the next step (sensor
 * step 1 or lock step 2, chosen by the "jump_from" extra read in onCreate), and finishes this
 * screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.constants.DingConstants;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.valtetro.ydservice.model.CenterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the gateways already added, for a new lock ("jump_from"
 * JUMP_FROM_ADD_LOCK, with "bind_locker_type") or a new door sensor (JUMP_FROM_ADD_SENSOR). The
 * picked gateway is returned as "centername"/"center_id" to a caller waiting for a result, and the
 * add flow goes on with it: lock pairing through that gateway, or the sensor's first step.
 */
public class ChooseCenterActivity extends BaseActivity {
    /**
     * These are the values of the "jump_from" extra. Any value other than JUMP_FROM_ADD_SENSOR
     * takes the lock path in onCenterChosen.
     */
    public static final int JUMP_FROM_ADD_LOCK = 1;
    public static final int JUMP_FROM_ADD_SENSOR = 2;

    private CustomTitlebar titlebar;
    private ListView lv_center;

    private int mJumpFrom;
    private String mBindLockType;
    /**
     * Own copy of the manager's gateways, filled once in onCreate. Its index i matches index i of
     * the label list, which the click handler depends on.
     */
    private List<CenterInfo> mCenters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_choose_center);
        // A missing extra counts as adding a lock.
        mJumpFrom = getIntent().getIntExtra("jump_from", JUMP_FROM_ADD_LOCK);
        mBindLockType = getIntent().getStringExtra("bind_locker_type");

        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setTilte("选择网关");
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        ArrayList<CenterInfo> centers = DeviceInfoManager.getInstance(this).getmCenters();
        // A null list from the manager leaves the screen with no rows.
        if (centers != null) {
            mCenters.addAll(centers);
        }
        List<String> names = new ArrayList<>();
        for (CenterInfo centerInfo : mCenters) {
            // The label is the nickname, or the uuid when settings or the nickname are null. For
            // example, a gateway with no settings shows its uuid.
            String name = centerInfo.getSettings() != null ? centerInfo.getSettings().getNickname() : null;
            names.add(name == null ? centerInfo.getUuid() : name);
        }
        lv_center = (ListView) findViewById(R.id.lv_center);
        lv_center.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lv_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes the gateway copy and the label list, which were built
                // in the same loop order.
                onCenterChosen(mCenters.get(position), names.get(position));
            }
        });
    }

    /**
     * The caller receives the shown label, not always a nickname, as "centername". Both
     * "center_id" extras carry the gateway uuid.
     */
    private void onCenterChosen(CenterInfo centerInfo, String name) {
        Intent result = new Intent();
        result.putExtra("centername", name);
        result.putExtra("center_id", centerInfo.getUuid());
        // The result is set before finish(), so a caller started for a result gets RESULT_OK with
        // these extras.
        setResult(RESULT_OK, result);

        Intent next;
        if (mJumpFrom == JUMP_FROM_ADD_SENSOR) {
            next = new Intent(this, AddNewSensorStep1Activity.class);
        } else {
            next = new Intent(this, AddLockStep2Activity.class);
            // The lock step is told that it came from gateway selection and gets the lock type
            // passed through unchanged. The sensor step gets only the gateway id.
            next.putExtra("jump_from", DingConstants.JUMP_FROM_CENTER_ADD);
            next.putExtra("bind_locker_type", mBindLockType);
        }
        next.putExtra("center_id", centerInfo.getUuid());
        startActivity(next);
        // Finishing removes this screen, so going back from the next step skips the gateway
        // choice.
        finish();
    }
}
