/*
 * Shows the user's linkage scenes in two lists, hand-run and automatic, and offers a button that
 * opens LinkageIfActivity to build a new one. onCreate binds the views, then initView sets up the
 * title bar, the add button and both RecyclerViews. Next an AsyncTask, whose background step only
 * returns the linkageScene field, starts the scene request from onPostExecute on the main thread.
 * The reply sorts each scene into handList or autoList by the identifier of its first rule. It
 * then gives each list an adapter, hiding the hand-run section when it has no entries.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.http.LinkageURL;
import com.valtetro.ydservice.model.linkageModel.Info;
import com.valtetro.ydservice.model.linkageModel.Scenarios;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.LinkageAutoExecuteAdapter;
import com.norbetro.valtetro.adapter.LinkageHandExecuteAdapter;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.LinkageIncludeView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LinkageActivity extends AppCompatActivity {
    @BindView(R.id.linkage_titlebar)
    CustomTitlebar mLinkageTitlebar;
    @BindView(R.id.fab_add)
    FloatingActionButton fabAdd;
    @BindView(R.id.liv_hands_do)
    LinkageIncludeView linkageHandsDo;
    @BindView(R.id.liv_auto_do)
    LinkageIncludeView linkageAutoDo;
    /**
     * Read only by the AsyncTask's background step, whose result onPostExecute passes to super and
     * otherwise ignores.
     */
    private Scenarios linkageScene;
    /**
     * Filled by the scene reply; the same list objects are handed straight to the adapters.
     */
    private List<Info> handList = new ArrayList<>();
    private List<Info> autoList = new ArrayList<>();
    private LinkageHandExecuteAdapter handAdapter;
    private RecyclerView handRecyclerView;
    private RecyclerView autoRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_linkage);
        //设置控件根据状态栏高度自适应高度
        StatusBarCompat.setRootViewFitsSystemWindows(this, true);
        // Binding must come after setContentView, since lookups search the window, and before
        // initView, which reads the bound fields.
        ButterKnife.bind(this);

        initView();
        new linkageAsyncTask().execute();

    }

    private void initView() {
        mLinkageTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon is handled; taps on any other part of the title bar do
                // nothing here.
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
        //添加按钮监听
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkageActivity.this, LinkageIfActivity.class);
                startActivity(intent);
            }
        });
        // Both include views contain a child with the same recycler id, so each list is looked up
        // inside its own include view. An activity-wide lookup would return the first match for
        // both.
        handRecyclerView = linkageHandsDo.findViewById(R.id.recycler);
        autoRecyclerView = linkageAutoDo.findViewById(R.id.recycler);

        //设置 LayoutManager
        handRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        autoRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        //关闭嵌套滑动
        handRecyclerView.setNestedScrollingEnabled(false);
        autoRecyclerView.setNestedScrollingEnabled(false);
    }

    //获取数据
    class linkageAsyncTask extends AsyncTask<Void, Void, Scenarios> {
        @Override
        protected Scenarios doInBackground(Void... voids) {
            return linkageScene;
        }

        @Override
        protected void onPostExecute(Scenarios scene) {
            super.onPostExecute(scene);
            // When getGeneralParam returns null, no request is made and both lists keep no
            // adapter.
            RequestParams params = HttpManager.getGeneralParam(LinkageActivity.this, HttpUrl.LINKAGE_SCENARIOS);
            if (params == null) {
                return;
            }
            // The user's scenes from the linkage service: those run by hand, and the automatic ones.
            LinkageURL.get(LinkageNewActivity.url(HttpUrl.LINKAGE_SCENARIOS), params, new LinkageNewActivity.Reply() {
                @Override
                void onOk(JSONObject json) throws Exception {
                    JSONArray array = json.optJSONArray("scenarios");
                    // A missing "scenarios" array makes the loop run zero times, so the hand
                    // section is hidden and the auto list gets an empty adapter.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        // Each entry is parsed into an Info with a new Gson. It goes to handList
                        // only when its first rule's identifier is exactly
                        // "general.notify.manual". Any other identifier, including null, sends it
                        // to autoList. For example, a scene whose first rule reads
                        // "general.notify.manual" appears in the hand-run list.
                        Info scene = new Gson().fromJson(array.getJSONObject(i).toString(), Info.class);
                        ("general.notify.manual".equals(scene.getRules().get(0).getIdentifier()) ? handList : autoList).add(scene);
                    }
                    //如果是0就隐藏
                    if (handList.size() == 0) {
                        // Hides the whole include view, heading and list together, rather than
                        // showing an empty list.
                        findViewById(R.id.liv_hands_do).setVisibility(View.GONE);
                    } else {
                        handAdapter = new LinkageHandExecuteAdapter(LinkageActivity.this, handList);
                        handRecyclerView.setAdapter(handAdapter);
                    }
                    // The automatic list always gets an adapter, even when it is empty, and its
                    // section is never hidden.
                    autoRecyclerView.setAdapter(new LinkageAutoExecuteAdapter(LinkageActivity.this, autoList));
                }
            });
        }
    }
}
