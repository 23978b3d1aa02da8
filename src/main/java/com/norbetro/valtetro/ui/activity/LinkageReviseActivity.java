package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.DialogUtils;

import org.json.JSONObject;

/**
 * Edits a saved scene: the scene list puts it in LinkageStatic.linkage and its server id under
 * "scene_id". Actions are added with "fromWhere" 108, so the choosers come back here and leave
 * the name alone; "保存" puts the scene back, "删除联动" deletes it after a confirmation. Its
 * conditions stay as saved.
 */
public class LinkageReviseActivity extends LinkageNewBulidActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_linkage_add_rule).setVisibility(View.GONE);
        tv_linkage_delete.setVisibility(View.VISIBLE);
        tv_linkage_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    @Override
    protected String title() {
        return "编辑联动";
    }

    @Override
    protected int fromWhere() {
        return 108;
    }

    @Override
    protected int sceneId() {
        return getIntent().getIntExtra("scene_id", 0);
    }

    private void confirmDelete() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("确定删除该联动吗？");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkBtnText("删除");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                LinkageNewActivity.deleteScene(LinkageReviseActivity.this, sceneId(), new LinkageNewActivity.Reply() {
                    @Override
                    void onOk(JSONObject json) {
                        ydShowToast(0, "已删除");
                        backToList();
                    }

                    @Override
                    void onFail(String msg) {
                        ydShowToast(1, msg);
                    }
                });
            }
        });
        dialogUtils.show();
    }
}
