/*
 * Lists one fixed entry, the push notification, followed by the devices that
 * LinkageNewActivity.loadEquipments delivers, keeping only devices with writable abilities. A
 * click is handled by the item's type. The push entry is written straight into
 * LinkageStatic.linkage by addPushAction before the scene screen opens. A device is passed on to
 * the ability screen with the same from and fromWhere values, so that screen finishes the job. The
 * list fills asynchronously: the push entry shows first and devices appear once the callback runs.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.LinkageGeneralAdapter;
import com.norbetro.valtetro.common.LinkageStatic;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.valtetro.ydservice.model.linkageModel.EquipmentBundle;
import com.valtetro.ydservice.model.linkageModel.RulesAndActions;

import java.util.ArrayList;
import java.util.List;

/**
 * "就执行": picks what a scene does. "from" 103 sets the first action, 104 adds one; "fromWhere"
 * 108 means the scene is a saved one being edited. "向手机发送通知" is added here directly, a device
 * opens its actions in LinkageIfAbilityActivity with the same from and fromWhere. Afterwards the
 * scene being built (LinkageNewBulidActivity) or edited (LinkageReviseActivity) is shown.
 */
public class LinkageThenActivity extends BaseActivity {

    /**
     * Also used by LinkageNewBulidActivity to title push actions. Here it is compared with equals
     * to spot the push entry among the list items.
     */
    static final String PUSH = "向手机发送通知";

    private int from;
    private int fromWhere;
    /**
     * Holds the PUSH string and EquipmentBundle objects side by side; onItemClicked tells them
     * apart by type.
     */
    private final List<Object> mItems = new ArrayList<>();
    private LinkageGeneralAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        // Reuses the condition chooser's layout; only the titles are changed below.
        setContentView(R.layout.activity_linkage_if);
        // Defaults to 103, so an intent without "from" replaces the actions instead of adding one.
        from = getIntent().getIntExtra("from", 103);
        fromWhere = getIntent().getIntExtra("fromWhere", 0);

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.linkage_if_titlebar);
        titlebar.setTilte("就执行");
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        ((TextView) findViewById(R.id.tv_linkage_if_title)).setText("执行以下操作");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_linkage_if);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LinkageGeneralAdapter(this, mItems, LinkageGeneralAdapter.LINKAGE_GENERAL_POINT_OFF, false);
        mAdapter.setOnItemClickListener(new LinkageGeneralAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                onItemClicked(mItems.get(position));
            }
        });
        recyclerView.setAdapter(mAdapter);

        mItems.add(PUSH);
        LinkageNewActivity.loadEquipments(this, new Runnable() {
            @Override
            public void run() {
                for (EquipmentBundle bundle : LinkageStatic.equipments) {
                    // Only a device with at least one writable ability can be given an action, so
                    // the others are left out.
                    if (bundle.getAbility() != null && bundle.getAbility().getWrite() != null
                            && !bundle.getAbility().getWrite().isEmpty()) {
                        mItems.add(bundle);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onItemClicked(Object item) {
        if (PUSH.equals(item)) {
            addPushAction();
            // 108 returns to the editing screen; any other value returns to the building one.
            Intent intent = new Intent(this, fromWhere == 108 ? LinkageReviseActivity.class : LinkageNewBulidActivity.class);
            intent.putExtra("fromWhere", fromWhere);
            startActivity(intent);
        } else if (item instanceof EquipmentBundle) {
            Intent intent = new Intent(this, LinkageIfAbilityActivity.class);
            intent.putExtra("bundle", (EquipmentBundle) item);
            intent.putExtra("from", from);
            intent.putExtra("fromWhere", fromWhere);
            startActivity(intent);
        }
    }

    /**
     * Appends the push action the way LinkageIfAbilityActivity appends a device action: 103 makes
     * it the only action behind "-", 104 adds it behind "和" (an edited scene keeps its text).
     */
    private void addPushAction() {
        RulesAndActions action = new RulesAndActions();
        action.setIdentifier("general.action.push");
        action.setModel("general");
        // For 103, or when the scene has no list yet, a fresh list is used and earlier actions are
        // dropped. For 104, the push action is appended to the existing list.
        List<RulesAndActions> actions = from == 103 || LinkageStatic.linkage.getActions() == null
                ? new ArrayList<RulesAndActions>() : LinkageStatic.linkage.getActions();
        actions.add(action);
        LinkageStatic.linkage.setActions(actions);
        if (fromWhere != 108) {
            String description = LinkageStatic.linkage.getDescription() == null ? "" : LinkageStatic.linkage.getDescription();
            // Example: the description "如果A" with from 103 becomes "如果A-向手机发送通知", and "如果A-C" with
            // 104 becomes "如果A-C和向手机发送通知". The scene screen's refresh splits the text back the
            // same way.
            LinkageStatic.linkage.setDescription(description + (from == 103 ? "-" : "和") + PUSH);
        }
    }
}
