/*
 * Builds an expandable list of one device's abilities for one step of assembling a linkage held in
 * the shared LinkageStatic.linkage object, then writes the tapped choice into that object. The
 * "from" extra chooses the step: 101 lists notify abilities and, for the
 * openByPwd/openByFp/openByBle identifiers, fetches credentials over HTTP to build one nested
 * "指定开锁" group; 102 lists read abilities; 103 and 104 list write abilities as fixed light presets.
 * Group taps go through setRulesInfo and nested taps through setChildChildRulesInfo, and each then
 * opens the next screen. When a screen started with request code 100 returns, gobackInfo removes
 * what was added. Tap lookups depend on clickRead, clickWrite and notify staying index-aligned
 * with parentEntitiesList.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.linkageModel.Ability;
import com.valtetro.ydservice.model.linkageModel.EquipmentBundle;
import com.valtetro.ydservice.model.linkageModel.FpBlePwd;
import com.valtetro.ydservice.model.linkageModel.Info;
import com.valtetro.ydservice.model.linkageModel.Inputs;
import com.valtetro.ydservice.model.linkageModel.LinkageIfParentEntity;
import com.valtetro.ydservice.model.linkageModel.LinkageifChildEntity;
import com.valtetro.ydservice.model.linkageModel.Period;
import com.valtetro.ydservice.model.linkageModel.RulesAndActions;
import com.valtetro.ydservice.model.linkageModel.UserId;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.LinkageIfChildAdapter;
import com.norbetro.valtetro.adapter.LinkageIfParentAdapter;
import com.norbetro.valtetro.common.LinkageStatic;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Receives taps on the nested credential rows through onClickPosition, because initEList registers
 * this activity with the parent adapter.
 */
public class LinkageIfAbilityActivity extends AppCompatActivity implements ExpandableListView.OnGroupExpandListener, LinkageIfParentAdapter.OnChildTreeViewClickListener{

    @BindView(R.id.linkage_if_lock_titlebar)
    CustomTitlebar customTitlebar;
    /**
     * Device passed in the "bundle" extra. It supplies the title, the uuid and model written into
     * each rule or action, and the ability lists, so it must not be null.
     */
    private EquipmentBundle equipment;
    /**
     * Selects the branch in loadData, the group-tap handler, setRulesInfo and gobackInfo. It
     * defaults to 103 when the extra is missing.
     */
    private int from;
    private final  String TAG = LinkageIfAbilityActivity.class.getSimpleName();
    @BindView(R.id.elv_linkage_if_lock)
    ExpandableListView elv;
    private LinkageIfParentAdapter parentAdapter;
    /**
     * One entry per visible group, so a group position indexes this list directly.
     */
    private List<LinkageIfParentEntity> parentEntitiesList;
    /**
     * Holds the three credential kinds under the lock group. onClickPosition indexes it with the
     * nested list's group position.
     */
    private List<LinkageifChildEntity> childEntitiesList;
    private LinkageIfChildAdapter childAdapter;
    private List<Ability> read;
    private List<Ability> write;
    /**
     * The list returned by getNotify. addChildEntity inserts a placeholder at index 0 to match the
     * lock group.
     */
    private List<Ability> notify;
    /**
     * Read abilities that got a group, in group order, so the group position indexes this list
     * directly.
     */
    private List<Ability> clickRead = new ArrayList<>();
    /**
     * One Ability per write group, including the synthetic on/off and brightness presets, in the
     * same order as the groups.
     */
    private List<Ability> clickWrite = new ArrayList<>();

    /**
     * The most recently built rule and action; each is also placed into the shared linkage.
     */
    private RulesAndActions rule;
    private RulesAndActions action;

    /**
     * Fingerprint entries gathered from every user in the auth response. The order matches the
     * nested child rows, so a child position indexes this list.
     */
    private List<FpBlePwd.User.Settings.Permission.Fp.Mlist> fp = new ArrayList<>();

    private List<FpBlePwd.User.Settings.Permission.Ble.Mlist> ble = new ArrayList<>();

    /**
     * Only password entries with pwd_state 2 and operation_stage 3 are kept. The order matches the
     * nested password rows.
     */
    private List<FpBlePwd.User.Settings.Permission.Pwd.Mlist> pwd = new ArrayList<>();

    private FpBlePwd fpBlePwd;

    /**
     * Starts at 0X12D and is set to 0X12E once the first unlock identifier starts networkLoad. As
     * a result at most one request and one lock group are made, and loadData knows whether it
     * should build the list itself.
     */
    private  int hasOpenLock = 0X12D;

    /**
     * Message code for the handler. It is sent after success, error replies and failures alike, so
     * it only means the request finished.
     */
    private final int NET_SUCCESS = 200;

    /**
     * Starts at 400, which equals 0X190, the value the handler waits on. loadData sets 0X191 after
     * the notify loop.
     */
    private int PARENT_ENTITY_ADD_ALL = 400;

    /**
     * The value 108 sends the 104 group tap to LinkageReviseActivity and leaves the description
     * unchanged in both setRulesInfo and gobackInfo.
     */
    private int fromWhere ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_linkage_if_ability);
        StatusBarCompat.setRootViewFitsSystemWindows(this, true);
        // Binding must happen after setContentView and before initView, which uses customTitlebar.
        ButterKnife.bind(this);
        Intent intent=getIntent();
        equipment= (EquipmentBundle) intent.getSerializableExtra("bundle");
        from = intent.getIntExtra("from",103);
        fromWhere = intent.getIntExtra("fromWhere",0);
        // Both calls need equipment and the bound views, so they run after the extras are read.
        initView();
        loadData();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes from the 101 group tap and from every nested credential tap.
        // resultCode is not checked, so any return, including the back button, undoes the choice.
        if (requestCode == 100){
            // For 101, the linkage is cleared or created first, so gobackInfo always has an object
            // to null out.
            if (from == 101){
                if ( LinkageStatic.linkage != null){
                    LinkageStatic.linkage.clear();
                }else {
                    LinkageStatic.linkage = new Info();
                }
            }
            gobackInfo(from);
        }
    }

    private void initView() {
        customTitlebar.setTilte(equipment.getName());
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon is handled; it closes the screen without changing the
                // linkage.
                if (view.getId() == R.id.iv_left){
                    finish();
                }
            }
        });

    }

    private void loadData(){
        parentEntitiesList = new ArrayList<>();
        childEntitiesList = new ArrayList<>();
        // The notify branch. Abilities with other identifiers become plain groups in notify order.
        if (from == 101){
            notify  = equipment.getAbility().getNotify();
            for (int i = 0;i < notify.size(); i++){
                LinkageIfParentEntity parentEntity = new LinkageIfParentEntity();
                if (notify.get(i).getIdentifier().equals("norbetro.lock.openByPwd") || notify.get(i).getIdentifier().equals("norbetro.lock.openByFp") ||
                        notify.get(i).getIdentifier().equals("norbetro.lock.openByBle")){
                    // Only the first unlock identifier starts a request. The parentEntity created
                    // here is not added now; addChildEntity inserts it at index 0 after the reply.
                    if (hasOpenLock == 0X12D){
                        //加载网络数据
                        networkLoad(parentEntity);
                        hasOpenLock = 0X12E;
                    }

                }else {
                    parentEntity.setParentTitle(notify.get(i).getDescription());
                    parentEntitiesList.add(parentEntity);
                }

            }
            // Marks that the notify loop has finished; the handler loops while the value is still
            // 0X190. With an unlock ability the list is built from the handler, after the
            // permission request completes; without one (a door sensor) it is built here.
            PARENT_ENTITY_ADD_ALL = 0X191;
            // Without an unlock identifier no request is made and no message will arrive, so the
            // list is built right away.
            if (hasOpenLock == 0X12D){
                initEList();
            }

        }else if (from == 102){
            // Read branch. LinkageStatic.linkage must already be set, because its rules are read
            // below.
            read = equipment.getAbility().getRead();

            for (int i=0;i<read.size();i++){
                boolean isSame = false;
                // Skips read abilities whose identifier is already a rule. Example: rules hold X
                // and read holds [X, Y], giving one group for Y and clickRead = [Y].
                if (LinkageStatic.linkage.getRules() != null){
                    for (int j=0;j<LinkageStatic.linkage.getRules().size();j++){
                        if (read.get(i).getIdentifier().equals(LinkageStatic.linkage.getRules().get(j).getIdentifier())){
                            isSame = true;
                            break;
                        }
                    }
                }
                if (isSame == true){
                    continue;
                }
                LinkageIfParentEntity parentEntity = new LinkageIfParentEntity();
                parentEntity.setParentTitle(read.get(i).getDescription());
                parentEntitiesList.add(parentEntity);
                clickRead.add(read.get(i));
            }
            initEList();

        }else if(from==103||from==104){
            // Write branch shared by 103 and 104. LinkageStatic.linkage must already exist.
            write = equipment.getAbility().getWrite();
            for (int i=0;i<write.size();i++){
                boolean isSame = false;
                // A match needs both the identifier and this device's uuid, so the same ability on
                // another device is still offered. If onOff already matches, both light presets
                // are hidden together.
                if (LinkageStatic.linkage.getActions() != null){
                    for (int j=0;j<LinkageStatic.linkage.getActions().size();j++){
                        if (LinkageStatic.linkage.getActions().get(j).getIdentifier()
                                .equals(write.get(i).getIdentifier())&&
                                LinkageStatic.linkage.getActions().get(j).getUuid().equals(equipment.getUuid())){
                            isSame = true;
                            break;
                        }
                    }
                }

                if (isSame == true){
                    continue;
                }
                // Only the onOff and setBrightness identifiers produce rows; any other write
                // ability adds nothing.
                if (write.get(i).getIdentifier().equals("yeelight.light.onOff")){
                    LinkageIfParentEntity parentEntity1 = new LinkageIfParentEntity();
                    LinkageIfParentEntity parentEntity2 = new LinkageIfParentEntity();
                    // Two groups are added. Matching Abilities with onOff true and false go into
                    // clickWrite in the same order, keeping the indices aligned.
                    parentEntity1.setParentTitle("开灯");
                    parentEntity2.setParentTitle("关灯");
                    parentEntitiesList.add(parentEntity1);
                    parentEntitiesList.add(parentEntity2);

                    // Each preset copies the identifier, description and type of the source
                    // ability but gets its own inputs list.
                    Ability ability1 = new Ability();
                    Ability ability2 = new Ability();

                    ability1.setIdentifier(write.get(i).getIdentifier());
                    ability2.setIdentifier(write.get(i).getIdentifier());

                    ability1.setDescription(write.get(i).getDescription());
                    ability2.setDescription(write.get(i).getDescription());

                    ability1.setType(write.get(i).getType());
                    ability2.setType(write.get(i).getType());

                    List<Inputs> inputsList = new ArrayList<>();
                    Inputs inputs = new Inputs();
                    inputs.setKey("onOff");
                    inputs.setValue(true);
                    inputsList.add(inputs);
                    ability1.setInputs(inputsList);

                    List<Inputs> inputsList2 = new ArrayList<>();
                    Inputs inputs2 = new Inputs();
                    inputs2.setKey("onOff");
                    inputs2.setValue(false);
                    inputsList2.add(inputs2);
                    ability2.setInputs(inputsList2);

                    clickWrite.add(ability1);
                    clickWrite.add(ability2);

                }else if(write.get(i).getIdentifier().equals("yeelight.light.setBrightness")){
                    LinkageIfParentEntity parentEntity1 = new LinkageIfParentEntity();
                    LinkageIfParentEntity parentEntity2 = new LinkageIfParentEntity();
                    LinkageIfParentEntity parentEntity3 = new LinkageIfParentEntity();
                    // The presets use the values 80, 50 and 30, which setRulesInfo maps back to
                    // these titles. Example: write = [onOff, setBrightness] gives groups 0 to 4,
                    // and clickWrite at index 3 holds the value 50.
                    parentEntity1.setParentTitle("亮度高");
                    parentEntity2.setParentTitle("亮度中");
                    parentEntity3.setParentTitle("亮度低");

                    parentEntitiesList.add(parentEntity1);
                    parentEntitiesList.add(parentEntity2);
                    parentEntitiesList.add(parentEntity3);

                    Ability ability1 = new Ability();
                    Ability ability2 = new Ability();
                    Ability ability3 = new Ability();

                    ability1.setIdentifier(write.get(i).getIdentifier());
                    ability2.setIdentifier(write.get(i).getIdentifier());
                    ability3.setIdentifier(write.get(i).getIdentifier());

                    ability1.setDescription(write.get(i).getDescription());
                    ability2.setDescription(write.get(i).getDescription());
                    ability3.setDescription(write.get(i).getDescription());

                    ability1.setType(write.get(i).getType());
                    ability2.setType(write.get(i).getType());
                    ability3.setType(write.get(i).getType());

                    List<Inputs> inputsList1 = new ArrayList<>();
                    Inputs inputs1 = new Inputs();
                    inputs1.setKey("setBrightness");
                    inputs1.setValue(80);
                    inputsList1.add(inputs1);
                    ability1.setInputs(inputsList1);

                    List<Inputs> inputsList2 = new ArrayList<>();
                    Inputs inputs2 = new Inputs();
                    inputs2.setKey("setBrightness");
                    inputs2.setValue(50);
                    inputsList2.add(inputs2);
                    ability2.setInputs(inputsList2);

                    List<Inputs> inputsList3 = new ArrayList<>();
                    Inputs inputs3 = new Inputs();
                    inputs3.setKey("setBrightness");
                    inputs3.setValue(30);
                    inputsList3.add(inputs3);
                    ability3.setInputs(inputsList3);

                    clickWrite.add(ability1);
                    clickWrite.add(ability2);
                    clickWrite.add(ability3);
                }
            }
            initEList();
        }
    }

    /**
     * Called from loadData or from the handler. Each call builds a new parent adapter over the
     * current parentEntitiesList.
     */
    private void initEList() {

        elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // Returning false lets the list do its default expand and collapse, so
                        // only the lock group opens to show its nested rows.
                        if (parentEntitiesList.get(groupPosition).getParentTitle().equals("指定开锁")){
                            return false;
                        }
                        Log.e("parent点击事件", "点击了AAAAAAAAAAAAAAA");
                        //获取被点击的item
                        if (from ==101){
                            // For 101, the group position counts only the notify entries that
                            // got a group; unlock entries are skipped. The placeholder that
                            // addChildEntity puts at index 0 pairs with the lock group at position
                            // 0.
                            int i = groupPosition;
                            // Example: notify is [placeholder, A, openByPwd, B] and the groups are
                            // [lock, A, B]. Tapping group 2 counts k=0 as 0, k=1 as 1, skips k=2,
                            // and reaches 2 at k=3, so i=3 and B is used.
                            for (int k = 0, shown = -1; k < notify.size(); k++){
                                String identifier = notify.get(k).getIdentifier();
                                if (!"norbetro.lock.openByPwd".equals(identifier) && !"norbetro.lock.openByFp".equals(identifier)
                                        && !"norbetro.lock.openByBle".equals(identifier)){
                                    shown++;
                                    if (shown == groupPosition){
                                        i = k;
                                        break;
                                    }
                                }
                            }

                            // Started for result with request code 100 so that onActivityResult
                            // can undo the rule when the screen returns.
                            setRulesInfo(notify.get(i),from);
                            Intent intent = new Intent(LinkageIfAbilityActivity.this,LinkageThenActivity.class);
                            intent.putExtra("from",103);
                            startActivityForResult(intent,100);
                        }else if (from == 102){
                            // Started without a result, so returning from this screen does not
                            // call gobackInfo.
                            setRulesInfo(clickRead.get(groupPosition),from);
                            Intent intent = new Intent(LinkageIfAbilityActivity.this,LinkageNewBulidActivity.class);
                            startActivity(intent);

                        }else if(from==103){
                            setRulesInfo(clickWrite.get(groupPosition),from);
                            Intent intent = new Intent(LinkageIfAbilityActivity.this,LinkageNewBulidActivity.class);
                            startActivity(intent);
                        }else if(from==104){
                            setRulesInfo(clickWrite.get(groupPosition),from);
                            // Both paths add the action first. Only the screen that opens next
                            // differs.
                            if (fromWhere == 108){
                                Intent intent = new Intent(LinkageIfAbilityActivity.this,LinkageReviseActivity.class);
                                intent.putExtra("fromWhere",108);
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent(LinkageIfAbilityActivity.this,LinkageNewBulidActivity.class);
                                startActivity(intent);
                            }
                        }

                // Consumes the tap, so the plain groups never expand.
                return true;
            }
        });


        elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });
        //先得到ParentEntity的数据源，适配好ParentAdapter
        parentAdapter = new LinkageIfParentAdapter(LinkageIfAbilityActivity.this, parentEntitiesList);
        parentAdapter.setOnChildTreeViewClickListener(this);
        elv.setAdapter(parentAdapter);
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        // Opens the first group when there is one; with a lock group, that group is at position 0.
        if (parentEntitiesList.size() != 0) {
            elv.expandGroup(0);
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every group except the one just expanded, so at most one stays open.
        for (int i = 0; i < parentEntitiesList.size(); i++) {
            if (i != groupPosition) {
                elv.collapseGroup(i);
            }
        }
    }

    private void setRulesInfo(Ability ability,int wfrom){
        // Starts a new condition. The shared linkage is reset, then given this device's identifier
        // and uuid, a "如果" description, a single rule and a period from "000000" to "235959".
        if (wfrom == 101){  //给 if 存值
            if ( LinkageStatic.linkage != null){
                LinkageStatic.linkage.clear();
            }else {
                LinkageStatic.linkage = new Info();
            }

            LinkageStatic.linkage.setIdentifier(ability.getIdentifier());

            LinkageStatic.linkage.setUuid(equipment.getUuid());

            String description = ability.getDescription();

            LinkageStatic.linkage.setDescription("如果"+description);

            rule = new RulesAndActions();

            rule.setIdentifier(ability.getIdentifier());
            rule.setModel(equipment.getModel());
            rule.setUuid(equipment.getUuid());
            List<RulesAndActions> rulesList = new ArrayList<>();
            rulesList.add(rule);
            LinkageStatic.linkage.setRules(rulesList);

            Period period = new Period();
            period.setType(1);
            period.setBegin("000000");
            period.setEnd("235959");
            LinkageStatic.linkage.setPeriod(period);

        }else if (wfrom == 102){
            // Inserts "且" and the description just before the first "-". Example: "如果A-灯开灯"
            // becomes "如果A且B-灯开灯". The description must contain "-", or the insert index is -1.
            StringBuffer buffer = new StringBuffer(LinkageStatic.linkage.getDescription());
            buffer.insert(gangNum(buffer),"且"+ability.getDescription());
            LinkageStatic.linkage.setDescription(buffer.toString());

            rule = new RulesAndActions();
            rule.setIdentifier(ability.getIdentifier());
            rule.setModel(equipment.getModel());
            rule.setUuid(equipment.getUuid());
            // Adds to the existing rules list, so the earlier condition must already have created
            // it.
            List<RulesAndActions> rulesList = LinkageStatic.linkage.getRules();
            rulesList.add(rule);
            LinkageStatic.linkage.setRules(rulesList);


        }else if (wfrom == 103){
            //string buffer 拼 description 并存数据

            StringBuffer buffer = new StringBuffer(LinkageStatic.linkage.getDescription());
            // Matches the ability's description text, not its identifier. Example: name "L" with
            // brightness 50 turns "如果A" into "如果A-L亮度中". A value other than 80, 50 or 30 adds only
            // the "-".
            buffer.append("-");

            if (ability.getDescription().equals("开关灯")){
                if ((boolean)ability.getInputs().get(0).getValue()){
                    buffer.append(equipment.getName()+"开灯");
                }else if (!(boolean)ability.getInputs().get(0).getValue()){
                    buffer.append(equipment.getName()+"关灯");
                }
            }else if (ability.getDescription().equals("设置亮度")){
                if ((int)ability.getInputs().get(0).getValue() ==80){
                    buffer.append(equipment.getName()+"亮度高");
                }else if ((int)ability.getInputs().get(0).getValue() ==50){
                    buffer.append(equipment.getName()+"亮度中");
                }else if ((int)ability.getInputs().get(0).getValue() ==30){
                    buffer.append(equipment.getName()+"亮度低");
                }
            }
            LinkageStatic.linkage.setDescription(buffer.toString());

            //给then里的actions 赋值

            action = new RulesAndActions();

            action.setIdentifier(ability.getIdentifier());
            action.setModel(equipment.getModel());
            action.setUuid(equipment.getUuid());
            action.setInputs(ability.getInputs());
            // Replaces any existing actions with a list holding only this action.
            List<RulesAndActions> actionsList = new ArrayList<>();
            actionsList.add(action);
            LinkageStatic.linkage.setActions(actionsList);

        }else if(wfrom == 104){
            //string buffer 拼 description 并存数据

            StringBuffer buffer = new StringBuffer(LinkageStatic.linkage.getDescription());
            // Adds "和" and the chosen preset to the description. The action is added to the
            // existing actions list, which must not be null.
            buffer.append("和");

            if (ability.getDescription().equals("开关灯")){
                if ((boolean)ability.getInputs().get(0).getValue()){
                    buffer.append(equipment.getName()+"开灯");
                }else if (!(boolean)ability.getInputs().get(0).getValue()){
                    buffer.append(equipment.getName()+"关灯");
                }
            }else if (ability.getDescription().equals("设置亮度")){
                if ((int)ability.getInputs().get(0).getValue() == 80){
                    buffer.append(equipment.getName()+"亮度高");
                }else if ((int)ability.getInputs().get(0).getValue() == 50){
                    buffer.append(equipment.getName()+"亮度中");
                }else if ((int)ability.getInputs().get(0).getValue() == 30){
                    buffer.append(equipment.getName()+"亮度低");
                }
            }
            // For fromWhere 108 the description is left unchanged, while the action below is still
            // added.
            if (fromWhere != 108){
                LinkageStatic.linkage.setDescription(buffer.toString());
            }


            //给then里的actions 赋值

            action = new RulesAndActions();

            action.setIdentifier(ability.getIdentifier());
            action.setModel(equipment.getModel());
            action.setUuid(equipment.getUuid());
            action.setInputs(ability.getInputs());
            List<RulesAndActions> actionsList = LinkageStatic.linkage.getActions();
            actionsList.add(action);
            LinkageStatic.linkage.setActions(actionsList);
        }
    }

    private void gobackInfo(int wfrom){
        // Nulls out the condition fields that setRulesInfo set for 101. onActivityResult has
        // already cleared or created the object.
        if (wfrom == 101){
            //清除顶部的if 的信息
            LinkageStatic.linkage.setIdentifier(null);
            LinkageStatic.linkage.setUuid(null);
            LinkageStatic.linkage.setRules(null);
            LinkageStatic.linkage.setDescription(null);
            LinkageStatic.linkage.setPeriod(null);

        }else if (wfrom == 102){
            // Removes the text from the last "且" up to the first "-". Example: "如果A且B-C" becomes
            // "如果A-C". The last rule is then removed.
            StringBuffer buffer =  new StringBuffer(LinkageStatic.linkage.getDescription());
            buffer.delete(qieNum(buffer),gangNum(buffer));
            LinkageStatic.linkage.setDescription(buffer.toString());
            List<RulesAndActions> rulesList = LinkageStatic.linkage.getRules();
            rulesList.remove(rulesList.size()-1);
            LinkageStatic.linkage.setRules(rulesList);

        }else if (wfrom == 103){
            StringBuffer buffer = new StringBuffer(LinkageStatic.linkage.getDescription());
            // Cuts everything from the first "-" onward, so "如果A-L开灯" becomes "如果A". It also drops
            // the last action.
            buffer.delete(gangNum(buffer),buffer.length());
            LinkageStatic.linkage.setDescription(buffer.toString());


            List<RulesAndActions> actionsList = LinkageStatic.linkage.getActions();
            actionsList.remove(actionsList.size()-1);
            LinkageStatic.linkage.setActions(actionsList);

        }else if(wfrom == 104){
            // Cuts from the last "和" to the end, matching what setRulesInfo appended. It is
            // skipped for 108 because nothing was appended.
            if (fromWhere != 108){
                StringBuffer buffer = new StringBuffer(LinkageStatic.linkage.getDescription());
                buffer.delete(heNum(buffer),buffer.length());
                LinkageStatic.linkage.setDescription(buffer.toString());
            }

            List<RulesAndActions> actionsList = LinkageStatic.linkage.getActions();
            actionsList.remove(actionsList.size()-1);
            LinkageStatic.linkage.setActions(actionsList);

        }
    }

    /**
     * Returns the index of the first "-", or -1 if there is none.
     */
    private int gangNum(StringBuffer buffer){
        for (int i=0;i<buffer.length();i++){
            if (buffer.charAt(i)== "-".charAt(0)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans the whole buffer and returns the index of the last "且", or -1 if there is none.
     */
    private  int qieNum(StringBuffer buffer){
        int i=-1;
        for (int j=0;j<buffer.length();j++){
            if (buffer.charAt(j)== "且".charAt(0)){
                i = j;
            }
        }
        return i;
    }

    /**
     * Returns the index of the last "和", or -1 if there is none.
     */
    private  int heNum(StringBuffer buffer){
        int i=-1;
        for (int j=0;j<buffer.length();j++){
            if (buffer.charAt(j)== "和".charAt(0)){
                i = j;
            }
        }
        return i;
    }

    /***
     * 网络加载
     * */

    private void networkLoad(final LinkageIfParentEntity parentEntity){

        Gson gson = new Gson();
        // The user id sent to the server is the phone field of the saved "loginInfo" JSON.
        String id = (String) SPUtil.getInstance(this).get("loginInfo","");
        UserId user = gson.fromJson(id, UserId.class);
        String userId = user.getPhone();
        Log.e("userId",userId);
        // Sends a GET request to the lock auth endpoint with the device uuid, the user id and
        // detail set to 1.
        String url = HttpUrl.SERVER_URL + "/api/lock/v1/auth/";
        RequestParams requestParams = HttpManager.getGeneralParam(this, "");
        requestParams.add("uuid",equipment.getUuid());
        requestParams.add("userid", userId);
        requestParams.put("detail",1);

        HttpManager.get(url,requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // A null body returns without sending NET_SUCCESS, so initEList is not run for
                // this load.
                if (bytes == null){
                    return;
                }
                try {
                    String responseString = new String(bytes, "UTF-8");
                    MyLogger.ddLog(TAG).e("responseString"+ responseString);
                    Gson gson = new Gson();
                    fpBlePwd = gson.fromJson(responseString, FpBlePwd.class);
                    // The lists are filled only when errNo is 0 and users is present. Otherwise
                    // the message alone builds the list without a lock group.
                    if (fpBlePwd.getErrNo() == 0){
                        if (fpBlePwd.getUsers() != null){
                            for (int i=0;i<fpBlePwd.getUsers().size();i++){
                                // Fingerprint and Bluetooth entries from every user are added
                                // without filtering. Password entries are filtered to state 2 and
                                // stage 3.
                                for (int j=0;j<fpBlePwd.getUsers().get(i).getSettings().getPermission().getFp().getList().size();j++) {
                                    fp.add(fpBlePwd.getUsers().get(i).getSettings().getPermission().getFp().getList().get(j));
                                }
                                for (int j = 0; j < fpBlePwd.getUsers().get(i).getSettings().getPermission().getBle().getList().size();j ++){
                                    ble.add(fpBlePwd.getUsers().get(i).getSettings().getPermission().getBle().getList().get(j));
                                }
                                for (int j = 0; j < fpBlePwd.getUsers().get(i).getSettings().getPermission().getPwd().getList().size();j ++){
                                    if ((fpBlePwd.getUsers().get(i).getSettings().getPermission().getPwd().getList().get(j).getPwd_state() ==  2) &&
                                            (fpBlePwd.getUsers().get(i).getSettings().getPermission().getPwd().getList().get(j).getOperation_stage() ==  3)){
                                        pwd.add(fpBlePwd.getUsers().get(i).getSettings().getPermission().getPwd().getList().get(j));
                                    }
                                }
                            }
                            // addChildEntity sends NET_SUCCESS itself once the lock group is in
                            // place.
                            addChildEntity(parentEntity);
                        }else {
                            handler.sendEmptyMessage(NET_SUCCESS);
                        }
                    }else {
                        handler.sendEmptyMessage(NET_SUCCESS);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // After a failure the list is still built, but without a lock group.
                handler.sendEmptyMessage(NET_SUCCESS);
            }
        });
    }


    /***
     * 指纹、密码、蓝牙的名称集合为各 child 的数据源
     * childEntitiesList 为 parentEntity 的 child 数据源
     * */

    private void addChildEntity(LinkageIfParentEntity parentEntity){
        // This exact title is what the group-click handler checks to let the group expand.
        parentEntity.setParentTitle("指定开锁");
        LinkageifChildEntity childEntity1 = new LinkageifChildEntity();
        LinkageifChildEntity childEntity2 = new LinkageifChildEntity();
        LinkageifChildEntity childEntity3 = new LinkageifChildEntity();
        // onClickPosition matches these titles, not their positions, to choose the credential
        // kind.
        childEntity1.setChildTitle("指纹开锁");
        childEntity2.setChildTitle("密码开锁");
        childEntity3.setChildTitle("蓝牙开锁");

        List<String> al_f = new ArrayList<>();
        List<String> al_p = new ArrayList<>();
        List<String> al_b = new ArrayList<>();

            if (fp != null){
                for (int j=0;j<fp.size();j++){
                    al_f.add(fp.get(j).getName());
                }
            }

            if (pwd != null){
                for (int j=0;j<pwd.size();j++){
                    // Id 999 is shown as "初始密码" instead of a name. setChildChildRulesInfo applies
                    // the same rule, so the label and the description agree.
                    if (pwd.get(j).getId() == 999){
                        al_p.add("初始密码");
                    }else {
                        al_p.add(pwd.get(j).getName());
                    }
                }
            }

            if (ble != null){
                for (int j=0;j<ble.size();j++){
                    al_b.add(ble.get(j).getName());
                }
            }

        // Each name list keeps its source order, so a nested child position also indexes fp, pwd
        // or ble.
        childEntity1.setChildchildTitleList(al_f);
        childEntity2.setChildchildTitleList(al_p);
        childEntity3.setChildchildTitleList(al_b);

        childEntitiesList.add(childEntity1);
        childEntitiesList.add(childEntity2);
        childEntitiesList.add(childEntity3);
        parentEntity.setChildEntityList(childEntitiesList);
        // The lock group goes first, and initEList expands position 0.
        parentEntitiesList.add(0,parentEntity);
        Ability readModel = new Ability();
        // The placeholder has no identifier, so the group-click mapping counts it as shown and
        // pairs it with the lock group.
        notify.add(0,readModel);
        handler.sendEmptyMessage(NET_SUCCESS);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NET_SUCCESS){
                // Waits until loadData has set 0X191 after its notify loop, so every plain group
                // is in parentEntitiesList before the adapter is built.
                while (PARENT_ENTITY_ADD_ALL == 0X190){


                }
                initEList();
            }
        }
    };

    @Override
    public void onClickPosition(int parentPosition, int groupPosition, int childPosition) {

        // groupPosition indexes childEntitiesList and childPosition indexes the name list under
        // it. Each branch writes the rule and then opens LinkageThenActivity for request code 100.
        if (childEntitiesList.get(groupPosition).getChildTitle().equals("指纹开锁")){
            setChildChildRulesInfo(1,childPosition);
            Intent intent = new Intent(LinkageIfAbilityActivity.this,LinkageThenActivity.class);
            intent.putExtra("from",103);
            startActivityForResult(intent,100);
        }
        if (childEntitiesList.get(groupPosition).getChildTitle().equals("密码开锁")){
            setChildChildRulesInfo(2,childPosition);
            Intent intent = new Intent(LinkageIfAbilityActivity.this,LinkageThenActivity.class);
            intent.putExtra("from",103);
            startActivityForResult(intent,100);
        }
        if (childEntitiesList.get(groupPosition).getChildTitle().equals("蓝牙开锁")){
            setChildChildRulesInfo(3,childPosition);
            Intent intent = new Intent(LinkageIfAbilityActivity.this,LinkageThenActivity.class);
            intent.putExtra("from",103);
            startActivityForResult(intent,100);
        }


    }

    private void setChildChildRulesInfo(int i,int childPosition){

        // Sets the period on the existing linkage without clearing it, so LinkageStatic.linkage
        // must not be null here.
        Period period = new Period();
        period.setType(1);
        period.setBegin("000000");
        period.setEnd("235959");
        LinkageStatic.linkage.setPeriod(period);

        // The value 1 selects fingerprint, 2 password and 3 Bluetooth, as passed by
        // onClickPosition.
        if (i==1){

            //设置总数据Info（if里的Linkage）

            LinkageStatic.linkage.setIdentifier("norbetro.lock.openByFp");

            LinkageStatic.linkage.setUuid(equipment.getUuid());

            // Example: fp at childPosition 1 named "N" with id 5 gives "如果N开锁" and one input,
            // detail.sourceid = 5.
            String description = fp.get(childPosition).getName()+"开锁";

            LinkageStatic.linkage.setDescription("如果"+description);

            //设置 if 里的 rule 对象

            rule = new RulesAndActions();

            rule.setIdentifier("norbetro.lock.openByFp");
            rule.setModel(equipment.getModel());
            rule.setUuid(equipment.getUuid());

            Inputs inputs = new Inputs();

            inputs.setKey("detail.sourceid");

            inputs.setValue(fp.get(childPosition).getId());

            List<Inputs> inputsList= new ArrayList<>();

            inputsList.add(inputs);

            rule.setInputs(inputsList);
            List<RulesAndActions> rulesList = new ArrayList<>();
            rulesList.add(rule);

            // Replaces any earlier rules with this single rule.
            LinkageStatic.linkage.setRules(rulesList);



        }else if (i==2){

            LinkageStatic.linkage.setIdentifier("norbetro.lock.openByPwd");

            LinkageStatic.linkage.setUuid(equipment.getUuid());

            String description = null;

            // Matches the "初始密码" label that addChildEntity shows for id 999.
            if (pwd.get(childPosition).getId() == 999){
                description ="初始密码开锁";
            }else {
                description = pwd.get(childPosition).getName()+"开锁";
            }


            LinkageStatic.linkage.setDescription("如果"+description);

            rule = new RulesAndActions();

            rule.setIdentifier("norbetro.lock.openByPwd");
            rule.setModel(equipment.getModel());
            rule.setUuid(equipment.getUuid());

            Inputs inputs = new Inputs();

            inputs.setKey("detail.sourceid");

            inputs.setValue(pwd.get(childPosition).getId());

            List<Inputs> inputsList= new ArrayList<>();

            inputsList.add(inputs);
            rule.setInputs(inputsList);
            List<RulesAndActions> rulesList = new ArrayList<>();
            rulesList.add(rule);

            LinkageStatic.linkage.setRules(rulesList);

        }else if (i==3){

            LinkageStatic.linkage.setIdentifier("norbetro.lock.openByBle");

            LinkageStatic.linkage.setUuid(equipment.getUuid());

            String description = ble.get(childPosition).getName()+"开锁";

            LinkageStatic.linkage.setDescription("如果"+description);

            rule = new RulesAndActions();

            rule.setIdentifier("norbetro.lock.openByBle");
            rule.setModel(equipment.getModel());
            rule.setUuid(equipment.getUuid());

            Inputs inputs = new Inputs();

            inputs.setKey("detail.sourceid");

            // The Bluetooth entry's id becomes the detail.sourceid input, as in the other two
            // branches.
            inputs.setValue(ble.get(childPosition).getId());

            List<Inputs> inputsList= new ArrayList<>();

            inputsList.add(inputs);
            rule.setInputs(inputsList);
            List<RulesAndActions> rulesList = new ArrayList<>();
            rulesList.add(rule);

            LinkageStatic.linkage.setRules(rulesList);

        }
    }

}
