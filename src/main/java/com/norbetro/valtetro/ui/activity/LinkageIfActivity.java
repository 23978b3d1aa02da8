/*
 * Builds the first step of a scene, the list of possible triggers, and sends a tap to the screen
 * that defines it. The list mixes two fixed text rows with EquipmentBundle objects from the shared
 * device cache, and onItemClicked tells them apart by string equality and by type. Choosing the
 * manual trigger writes a complete scene into LinkageStatic.linkage before moving on. The other
 * choices only open further screens, passing "from" along.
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
import com.valtetro.ydservice.model.linkageModel.Info;
import com.valtetro.ydservice.model.linkageModel.Period;
import com.valtetro.ydservice.model.linkageModel.RulesAndActions;

import java.util.ArrayList;
import java.util.List;

/**
 * "如果": picks what sets a scene off. With "from" 101 (the default, a new scene) the choices are
 * "手动执行", "定时" and every device that reports events; a device opens its events in
 * LinkageIfAbilityActivity (101). With "from" 102 (an extra condition of a scene being built) only
 * devices with readable states are listed, opened in LinkageIfAbilityActivity (102).
 */
public class LinkageIfActivity extends BaseActivity {

    /**
     * These serve both as list rows and as the keys onItemClicked matches, so the shown text and
     * the check cannot drift apart.
     */
    static final String MANUAL = "手动执行";
    static final String TIMING = "定时";

    private int from;
    private final List<Object> mItems = new ArrayList<>();
    private LinkageGeneralAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_linkage_if);
        // Besides picking the title and the rows, the value is forwarded unchanged when a device
        // is tapped.
        from = getIntent().getIntExtra("from", 101);

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.linkage_if_titlebar);
        titlebar.setTilte(from == 102 ? "添加条件" : "如果");
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        ((TextView) findViewById(R.id.tv_linkage_if_title)).setText("满足以下条件时");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_linkage_if);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LinkageGeneralAdapter(this, mItems, LinkageGeneralAdapter.LINKAGE_GENERAL_POINT_OFF, false);
        mAdapter.setOnItemClickListener(new LinkageGeneralAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Positions index straight into mItems, the list the adapter holds, so rows must
                // only be added here and followed by a notify call.
                onItemClicked(mItems.get(position));
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Added before the devices arrive, so these two stay on top.
        if (from == 101) {
            mItems.add(MANUAL);
            mItems.add(TIMING);
        }
        // The callback runs at once when the devices are cached, otherwise after the server's
        // reply; on a failed reply it never runs and only the fixed rows remain.
        LinkageNewActivity.loadEquipments(this, new Runnable() {
            @Override
            public void run() {
                for (EquipmentBundle bundle : LinkageStatic.equipments) {
                    if (bundle.getAbility() == null) {
                        continue;
                    }
                    // A device lacking the ability list needed here is hidden; for example, with
                    // 101 a device that has readable states but no events is left out.
                    List<?> abilities = from == 102 ? bundle.getAbility().getRead() : bundle.getAbility().getNotify();
                    if (abilities != null && !abilities.isEmpty()) {
                        mItems.add(bundle);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onItemClicked(Object item) {
        if (MANUAL.equals(item)) {
            startManualScene();
            // The scene is already complete, so the next screen only adds actions; 103 matches
            // what LinkageIfTiming sends.
            Intent intent = new Intent(this, LinkageThenActivity.class);
            intent.putExtra("from", 103);
            startActivity(intent);
        } else if (TIMING.equals(item)) {
            startActivity(new Intent(this, LinkageIfTiming.class));
        } else if (item instanceof EquipmentBundle) {
            Intent intent = new Intent(this, LinkageIfAbilityActivity.class);
            intent.putExtra("bundle", (EquipmentBundle) item);
            intent.putExtra("from", from);
            startActivity(intent);
        }
    }

    /**
     * A manual scene starts afresh, with the manual rule and a whole-day period.
     */
    static void startManualScene() {
        if (LinkageStatic.linkage == null) {
            // clear() below wipes whatever was being built, so this scene replaces any earlier
            // choices.
            LinkageStatic.linkage = new Info();
        }
        LinkageStatic.linkage.clear();
        LinkageStatic.linkage.setIdentifier("general.notify.manual");
        LinkageStatic.linkage.setDescription("如果" + MANUAL);
        RulesAndActions rule = new RulesAndActions();
        rule.setIdentifier("general.notify.manual");
        rule.setModel("general");
        List<RulesAndActions> rules = new ArrayList<>();
        rules.add(rule);
        LinkageStatic.linkage.setRules(rules);
        LinkageStatic.linkage.setPeriod(wholeDay());
    }

    static Period wholeDay() {
        // Each call makes a new object, so scenes never share a period; "000000" to "235959"
        // (HHmmss) spans the whole day.
        Period period = new Period();
        period.setType(1);
        period.setBegin("000000");
        period.setEnd("235959");
        return period;
    }
}
