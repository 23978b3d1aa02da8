package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.LinkageAutoExecuteAdapter;
import com.norbetro.valtetro.common.LinkageStatic;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.http.LinkageURL;
import com.valtetro.ydservice.model.linkageModel.EquipmentBundle;
import com.valtetro.ydservice.model.linkageModel.Info;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "智能联动": the user's linkage scenes, read from the linkage service (signed requests through
 * LinkageURL to the app's server, HttpUrl.SERVER_URL). A scene's switch turns it on or off on the
 * server, a tap opens it for editing (LinkageReviseActivity), "+" starts a new scene with a fresh
 * LinkageStatic.linkage at its trigger (LinkageIfActivity), and "手动场景" shows the manual-scene
 * page (LinkageActivity). The static helpers are the client the other linkage screens share.
 * Replies are JSON objects whose "ErrNo" is 0 on success, as on the lock API.
 */
public class LinkageNewActivity extends BaseActivity {

    private final List<Info> mScenes = new ArrayList<>();
    /** Server ids of mScenes, index by index. */
    private final List<Integer> mSceneIds = new ArrayList<>();
    private LinkageAutoExecuteAdapter mAdapter;
    private TextView tv_linkage_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_linkage_new);

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.linkage_new_titlebar);
        titlebar.setTilte("智能联动");
        titlebar.setTvRight("添加");
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                } else if (view.getId() == R.id.tv_right) {
                    LinkageStatic.linkage = new Info();
                    startActivity(new Intent(LinkageNewActivity.this, LinkageIfActivity.class));
                }
            }
        });
        findViewById(R.id.tv_linkage_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LinkageNewActivity.this, LinkageActivity.class));
            }
        });
        tv_linkage_empty = (TextView) findViewById(R.id.tv_linkage_empty);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_linkage_scenes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LinkageAutoExecuteAdapter(this, mScenes);
        mAdapter.setOnItemClickListener(new LinkageAutoExecuteAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                LinkageStatic.linkage = mScenes.get(position);
                Intent intent = new Intent(LinkageNewActivity.this, LinkageReviseActivity.class);
                intent.putExtra("scene_id", mSceneIds.get(position));
                startActivity(intent);
            }
        });
        mAdapter.setOnToggleButtonChang(new LinkageAutoExecuteAdapter.OnToggleButtonChange() {
            @Override
            public void onToggle(int position) {
                switchScene(position);
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadScenes();
    }

    private void loadScenes() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.LINKAGE_SCENARIOS);
        if (params == null) {
            return;
        }
        LinkageURL.get(url(HttpUrl.LINKAGE_SCENARIOS), params, new Reply() {
            @Override
            void onOk(JSONObject json) throws Exception {
                mScenes.clear();
                mSceneIds.clear();
                JSONArray array = json.optJSONArray("scenarios");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject scene = array.getJSONObject(i);
                    mScenes.add(new Gson().fromJson(scene.toString(), Info.class));
                    mSceneIds.add(scene.optInt("id"));
                }
                mAdapter.notifyDataSetChanged();
                tv_linkage_empty.setVisibility(mScenes.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            void onFail(String msg) {
                mAdapter.notifyDataSetChanged();
                tv_linkage_empty.setVisibility(mScenes.isEmpty() ? View.VISIBLE : View.GONE);
                ydShowToast(1, msg);
            }
        });
    }

    /**
     * The adapter reports only the position, so the new state is the scene's stored one flipped.
     */
    private void switchScene(final int position) {
        final Info scene = mScenes.get(position);
        final int enabled = scene.getEnabled() == 1 ? 0 : 1;
        scene.setEnabled(enabled);
        saveScene(this, mSceneIds.get(position), scene, new Reply() {
            @Override
            void onOk(JSONObject json) {
            }

            @Override
            void onFail(String msg) {
                scene.setEnabled(enabled == 1 ? 0 : 1);
                mAdapter.notifyItemChanged(position);
                ydShowToast(1, msg);
            }
        });
    }

    //============================================================================================
    // The linkage service client shared by the linkage screens.
    //============================================================================================

    static String url(String path) {
        return HttpUrl.SERVER_URL + path;
    }

    /**
     * Saves a scene: a new one (id 0) is posted to LINKAGE_SAVE_NEW_BUILD, an existing one is put
     * to LINKAGE_GET_SCENE + id. The body is the scene as JSON plus the access token and the sign.
     */
    static void saveScene(Context context, int id, Info scene, Reply reply) {
        String path = id == 0 ? HttpUrl.LINKAGE_SAVE_NEW_BUILD : HttpUrl.LINKAGE_GET_SCENE + id;
        RequestParams params = HttpManager.getGeneralParam(context, path);
        if (params == null) {
            return;
        }
        JsonObject body = new Gson().toJsonTree(scene).getAsJsonObject();
        body.addProperty("access_token", GlobalParam.mUserInfo.getAccessToken());
        if (id == 0) {
            LinkageURL.jsonPost(context, url(path), body, params, reply);
        } else {
            LinkageURL.put(context, url(path), body, params, reply);
        }
    }

    static void deleteScene(Context context, int id, Reply reply) {
        String path = HttpUrl.LINKAGE_GET_SCENE + id;
        RequestParams params = HttpManager.getGeneralParam(context, path);
        if (params == null) {
            return;
        }
        LinkageURL.delete(context, url(path), params, reply);
    }

    /**
     * Loads the user's linkable devices with their abilities into LinkageStatic.equipments once;
     * done runs when they are there.
     */
    static void loadEquipments(final Context context, final Runnable done) {
        if (LinkageStatic.equipments != null) {
            done.run();
            return;
        }
        RequestParams params = HttpManager.getGeneralParam(context, HttpUrl.LINKAGE_EQUIPMENT);
        if (params == null) {
            return;
        }
        LinkageURL.get(url(HttpUrl.LINKAGE_EQUIPMENT), params, new Reply() {
            @Override
            void onOk(JSONObject json) {
                JSONArray array = json.optJSONArray("equipments");
                EquipmentBundle[] bundles = new Gson().fromJson(array == null ? "[]" : array.toString(), EquipmentBundle[].class);
                LinkageStatic.equipments = new ArrayList<>(Arrays.asList(bundles));
                done.run();
            }

            @Override
            void onFail(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the linkage service's JSON reply: ErrNo 0 goes to onOk, anything else (or no reply) to
     * onFail with the server's message.
     */
    abstract static class Reply extends AsyncHttpResponseHandler {
        abstract void onOk(JSONObject json) throws Exception;

        void onFail(String msg) {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            try {
                JSONObject json = new JSONObject(new String(body, "UTF-8"));
                if (json.optInt("ErrNo", -1) == 0) {
                    onOk(json);
                } else {
                    onFail(json.optString("ErrMsg", "操作失败"));
                }
            } catch (Exception e) {
                onFail("操作失败");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            onFail("网络错误，请检查网络");
        }
    }
}
