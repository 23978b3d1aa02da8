/*
 * Builds one scene in LinkageStatic.linkage, which every screen started from here edits directly,
 * so nothing is passed back as a result and onResume simply calls refresh to read the scene again.
 * Each side keeps three parallel lists (items, titles, equipment names) that its adapter holds by
 * reference; refresh clears and refills them in place, then notifies the adapters. The action list
 * and the description move together: removing an action also removes its title from the
 * description, and refresh derives every row title from that text. save checks the scene, fills in
 * a missing period and passes it to LinkageNewActivity.saveScene with sceneId, which subclasses
 * override along with title and fromWhere.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.LinkageNewBuildAdapter;
import com.norbetro.valtetro.common.LinkageStatic;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.valtetro.ydservice.model.linkageModel.EquipmentBundle;
import com.valtetro.ydservice.model.linkageModel.Period;
import com.valtetro.ydservice.model.linkageModel.RulesAndActions;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The scene being built in LinkageStatic.linkage: its conditions and actions, its name (the
 * description, which the choosing screens extend as "如果A且B-C和D") and when it may run. Conditions
 * are added through LinkageIfActivity (102), actions through LinkageThenActivity (104), the time
 * through LinkageNewBuildSetTimeActivity; a long press removes an action while more than one is
 * left. "保存" posts the scene and goes back to the scene list. The choosing screens start this one
 * again each time; the manifest keeps one instance (singleTask), which onNewIntent redraws.
 */
public class LinkageNewBulidActivity extends BaseActivity {

    protected TextView tv_linkage_name;
    protected TextView tv_linkage_period;
    /**
     * Protected so the editing subclass can show the delete row and attach its own handler.
     */
    protected TextView tv_linkage_delete;
    protected CustomTitlebar titlebar;

    /**
     * Parallel lists: index i of mRules, mRuleTitles and mRuleNames describes the same condition
     * row. The adapter holds these exact instances, so they are cleared and refilled, never
     * replaced.
     */
    private final List<RulesAndActions> mRules = new ArrayList<>();
    private final List<String> mRuleTitles = new ArrayList<>();
    private final List<String> mRuleNames = new ArrayList<>();
    /**
     * Same layout for actions; mActions follows the scene's action list in order, so a long-press
     * position indexes both.
     */
    private final List<RulesAndActions> mActions = new ArrayList<>();
    private final List<String> mActionTitles = new ArrayList<>();
    private final List<String> mActionNames = new ArrayList<>();
    private LinkageNewBuildAdapter mRuleAdapter;
    private LinkageNewBuildAdapter mActionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_linkage_new_build);

        titlebar = (CustomTitlebar) findViewById(R.id.linkage_new_build_titlebar);
        titlebar.setTilte(title());
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        tv_linkage_name = (TextView) findViewById(R.id.tv_linkage_name);
        tv_linkage_period = (TextView) findViewById(R.id.tv_linkage_period);
        tv_linkage_delete = (TextView) findViewById(R.id.tv_linkage_delete);
        // Hidden while building; LinkageReviseActivity makes it visible for deleting.
        tv_linkage_delete.setVisibility(View.GONE);

        RecyclerView rvRules = (RecyclerView) findViewById(R.id.rv_linkage_rules);
        rvRules.setLayoutManager(new LinearLayoutManager(this));
        mRuleAdapter = new LinkageNewBuildAdapter(this, mRules, mRuleTitles, mRuleNames);
        rvRules.setAdapter(mRuleAdapter);
        RecyclerView rvActions = (RecyclerView) findViewById(R.id.rv_linkage_actions);
        rvActions.setLayoutManager(new LinearLayoutManager(this));
        mActionAdapter = new LinkageNewBuildAdapter(this, mActions, mActionTitles, mActionNames);
        // Only actions get a long-press handler; condition rows cannot be removed here.
        mActionAdapter.setLongClickListener(new LinkageNewBuildAdapter.OnLongClickListener() {
            @Override
            public void onLongClick(int position) {
                confirmRemoveAction(position);
            }
        });
        rvActions.setAdapter(mActionAdapter);

        tv_linkage_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rename();
            }
        });
        findViewById(R.id.tv_linkage_add_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkageNewBulidActivity.this, LinkageIfActivity.class);
                // 102 tells LinkageIfActivity that a condition is being added to this scene.
                intent.putExtra("from", 102);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_linkage_add_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkageNewBulidActivity.this, LinkageThenActivity.class);
                // 104 asks the chooser to append an action, and fromWhere decides whether it
                // returns to this screen or to the editing one.
                intent.putExtra("from", 104);
                intent.putExtra("fromWhere", fromWhere());
                startActivity(intent);
            }
        });
        findViewById(R.id.rl_linkage_period).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LinkageNewBulidActivity.this, LinkageNewBuildSetTimeActivity.class));
            }
        });
        findViewById(R.id.tv_linkage_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    protected String title() {
        return "新建联动";
    }

    /** 0 while building; the edit screen passes 108 on to the action choosers. */
    protected int fromWhere() {
        return 0;
    }

    /**
     * Stores the newest intent so later getIntent calls, such as the editing subclass's sceneId,
     * read that intent. The redraw comes from onResume, which follows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every return from a chooser, so whatever they changed in
        // LinkageStatic.linkage appears without any result handling.
        refresh();
    }

    /**
     * Rebuilds both lists from the scene. Rows take their titles from the description, split at
     * "-" into conditions (joined by "且") and actions (joined by "和"), in the order they were
     * added; a row past the described ones is titled after its kind.
     */
    void refresh() {
        // A null description counts as empty, which yields no described titles and leaves every
        // row to kindText.
        String description = LinkageStatic.linkage.getDescription() == null ? "" : LinkageStatic.linkage.getDescription();
        tv_linkage_name.setText(description);
        // Example: "如果A且B-C和D" has its dash at index 5, so ifPart is "如果A且B" and thenPart is
        // "C和D". Removing the two-character prefix and splitting gives conditions [A, B] and
        // actions [C, D]. Without a dash, the whole text counts as conditions.
        int dash = description.indexOf('-');
        String ifPart = dash < 0 ? description : description.substring(0, dash);
        String thenPart = dash < 0 ? "" : description.substring(dash + 1);
        if (ifPart.startsWith("如果")) {
            ifPart = ifPart.substring(2);
        }
        // Empty parts map to an empty array, because "".split would return one empty string and
        // title the first row "".
        fill(mRules, mRuleTitles, mRuleNames, LinkageStatic.linkage.getRules(), ifPart.isEmpty() ? new String[0] : ifPart.split("且"));
        fill(mActions, mActionTitles, mActionNames, LinkageStatic.linkage.getActions(), thenPart.isEmpty() ? new String[0] : thenPart.split("和"));
        mRuleAdapter.notifyDataSetChanged();
        mActionAdapter.notifyDataSetChanged();
        tv_linkage_period.setText(periodText(LinkageStatic.linkage.getPeriod()));
    }

    /**
     * Clears all three lists first, so a null source leaves the section empty. Row i takes
     * described[i] while one exists. For example, three rules with described [A, B] get the titles
     * A, B and then the kindText of the third rule's identifier.
     */
    private static void fill(List<RulesAndActions> items, List<String> titles, List<String> names,
                             List<RulesAndActions> source, String[] described) {
        items.clear();
        titles.clear();
        names.clear();
        if (source == null) {
            return;
        }
        for (int i = 0; i < source.size(); i++) {
            RulesAndActions item = source.get(i);
            items.add(item);
            titles.add(i < described.length ? described[i] : kindText(item.getIdentifier()));
            names.add(equipmentName(item));
        }
    }

    /**
     * Maps the three general identifiers to the labels their choosers show; any other identifier
     * counts as a device operation.
     */
    private static String kindText(String identifier) {
        if ("general.notify.manual".equals(identifier)) {
            return LinkageIfActivity.MANUAL;
        } else if ("general.notify.schedule".equals(identifier)) {
            return LinkageIfActivity.TIMING;
        } else if ("general.action.push".equals(identifier)) {
            return LinkageThenActivity.PUSH;
        }
        return "设备操作";
    }

    /**
     * Prefers the name of the cached equipment with the same uuid. Otherwise it falls back to a
     * name by model, and returns "" for a missing model or for "general", the model the push
     * action carries.
     */
    private static String equipmentName(RulesAndActions item) {
        if (LinkageStatic.equipments != null && item.getUuid() != null) {
            for (EquipmentBundle bundle : LinkageStatic.equipments) {
                if (item.getUuid().equals(bundle.getUuid())) {
                    return bundle.getName();
                }
            }
        }
        return item.getModel() == null || "general".equals(item.getModel()) ? "" : LinkageStatic.getNameByModel(item.getModel());
    }

    /**
     * Static and package-visible. A null period and type 1 both read as all day; anything else
     * becomes begin-end followed by the valid days.
     */
    static String periodText(Period period) {
        if (period == null || period.getType() == 1) {
            return "全天";
        }
        return LinkageNewBuildSetTimeActivity.timeText(String.valueOf(period.getBegin())) + "-"
                + LinkageNewBuildSetTimeActivity.timeText(period.getEnd()) + " "
                + LinkageIfTiming.daysText(period.getValid_days());
    }

    /**
     * Empty input is ignored and keeps the old name. Any other input replaces the whole
     * description, which refresh then splits. For example, "回家" has no dash, so the first
     * condition row is titled "回家" and the action rows fall back to kindText.
     */
    private void rename() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("联动名称");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setInputOkListener(new DialogUtils.InputOkListener() {
            @Override
            public void inputOkClicked(String content) {
                if (!TextUtils.isEmpty(content)) {
                    LinkageStatic.linkage.setDescription(content);
                    tv_linkage_name.setText(content);
                }
            }
        });
        // The dialog is prefilled with the name currently shown.
        dialogUtils.showInputLinkageDialog(tv_linkage_name.getText().toString());
    }

    private void confirmRemoveAction(final int position) {
        // At least one action must remain; with only one left, no dialog opens.
        if (mActions.size() <= 1) {
            ydShowToast(1, "至少保留一个执行操作");
            return;
        }
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("删除该执行操作？");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkBtnText("删除");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // position is the adapter row, which matches the scene's list because fill copies
                // that list in order.
                LinkageStatic.linkage.getActions().remove(position);
                if (LinkageStatic.linkage.getDescription() != null) {
                    // Drops the matching title from the description so the remaining titles stay
                    // aligned with the remaining actions.
                    LinkageStatic.linkage.setDescription(withoutAction(LinkageStatic.linkage.getDescription(), position));
                }
                refresh();
            }
        });
        dialogUtils.show();
    }

    /**
     * Example: for "如果A-C和D" at position 1, the text "C和D" splits into [C, D], D is dropped and
     * the result is "如果A-C". Without a dash, or with position beyond the parts, the text comes
     * back unchanged.
     */
    private static String withoutAction(String description, int position) {
        int dash = description.indexOf('-');
        if (dash < 0) {
            return description;
        }
        List<String> parts = new ArrayList<>(Arrays.asList(description.substring(dash + 1).split("和")));
        if (position >= parts.size()) {
            return description;
        }
        parts.remove(position);
        return description.substring(0, dash + 1) + TextUtils.join("和", parts);
    }

    /**
     * A scene needs a condition and an action before it is sent.
     */
    protected void save() {
        // Both lists must exist and be non-empty; otherwise only a toast is shown and nothing is
        // sent.
        if (LinkageStatic.linkage.getRules() == null || LinkageStatic.linkage.getRules().isEmpty()
                || LinkageStatic.linkage.getActions() == null || LinkageStatic.linkage.getActions().isEmpty()) {
            ydShowToast(1, "请先选择条件和执行操作");
            return;
        }
        if (LinkageStatic.linkage.getPeriod() == null) {
            // A scene without a chosen time is saved as running all day.
            LinkageStatic.linkage.setPeriod(LinkageIfActivity.wholeDay());
        }
        // Every saved scene goes out switched on.
        LinkageStatic.linkage.setEnabled(1);
        // sceneId is 0 here; the editing subclass returns the id of the saved scene.
        LinkageNewActivity.saveScene(this, sceneId(), LinkageStatic.linkage, new LinkageNewActivity.Reply() {
            @Override
            void onOk(JSONObject json) {
                ydShowToast(0, "保存成功");
                backToList();
            }

            @Override
            void onFail(String msg) {
                ydShowToast(1, msg);
            }
        });
    }

    /** 0 for a new scene. */
    protected int sceneId() {
        return 0;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing scene list to the front and closes the screens
     * above it. finish also closes this one in case no list was below it.
     */
    protected void backToList() {
        Intent intent = new Intent(this, LinkageNewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
