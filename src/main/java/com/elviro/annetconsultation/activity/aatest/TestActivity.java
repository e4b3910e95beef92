/*
 * Lists test actions as tappable rows, each a label paired with a Runnable that runs on tap. One
 * builds a signed form request to the unified authentication endpoint and sends it asynchronously
 * behind a loading dialog. Two share a single network-state receiver to register and unregister
 * it.
 */
package com.elviro.annetconsultation.activity.aatest;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.CommonDataAndData;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.receiver.NetworkStateChangeReceiver;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.view.SpaceItemDecoration;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;

import lib.crypto.core.common.digest.SignUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 测试页面，用于承载各种测试代码
 */
public class TestActivity extends AppCompatActivity {


    /**
     * 初始化测试项目
     */
    private void initTestItems() {
        // List order is row order: the click listener looks up the tapped position in this same
        // list, and getData1 gives the label while getData2 gives the action.
        List<CommonDataAndData<String, Runnable>> list = new ArrayList<>();
        list.add(new CommonDataAndData<>("示范诊所APP 集成统一认证", () -> {
            // NO_WRAP keeps line breaks out of the encoded values, which go into both the form
            // fields and the signature input.
            String userId = Base64.encodeToString("YOUR_USER_ID".getBytes(), Base64.NO_WRAP);
            String password = Base64.encodeToString("YOUR_PASSWORD".getBytes(), Base64.NO_WRAP);
            String timestamp = String.valueOf(System.currentTimeMillis());

            List<String> attrs = new ArrayList<>();
            attrs.add(userId);
            attrs.add(password);
            attrs.add(timestamp);
            // Sorting before concatenation fixes the signature input's order regardless of
            // insertion order. For example, a timestamp beginning with '1' sorts ahead of a value
            // beginning with an uppercase letter.
            Collections.sort(attrs);
            StringBuilder sb = new StringBuilder();
            for (String item : attrs) {
                sb.append(item);
            }
            // The signature is the digest of the joined string with its first three characters
            // dropped, then encoded. The same three values travel as plain form fields beside it.
            String signature = SignUtils.encode(SignUtils.digest(sb.toString()).substring(3));
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();
            FormBody formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("password", password)
                    .add("timestamp", timestamp)
                    .add("signature", signature)
                    .add("applyUserInfo", "true")
                    .build();
            Request request = new Request.Builder()
                    .url(ServerConfig.authUrl + "/wechat-webapp/auth/check2")
                    .post(formBody)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();
            // enqueue returns at once, and OkHttp delivers the response on a worker thread to
            // AuthCheckCallback, which is given this activity.
            DialogUtils.showLoadingDialog(this);
            client.newCall(request).enqueue(new AuthCheckCallback(this));
        }));
        list.add(new CommonDataAndData<>("刷新Token", () -> {
        }));
        //注册网络状态监听
        NetworkStateChangeReceiver receiver = new NetworkStateChangeReceiver();
        // Register and unregister share the one receiver created above, so unregistering targets
        // the instance that was registered.
        list.add(new CommonDataAndData<>("注册网络状态监听", () -> {
            receiver.register(this);
            Logger.log("注册网络状态监听");
        }));
        //反注册网络状态监听
        list.add(new CommonDataAndData<>("反注册网络状态监听", () -> {
            receiver.unregister(this);
            Logger.log("反注册网络状态监听");
        }));
        RecyclerView recyclerView = findViewById(R.id.rv_test_function);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        // simple_list_item_1's root view is a TextView, which is why convert can cast itemView
        // directly.
        BaseRecyclerAdapter<CommonDataAndData<String, Runnable>> recyclerAdapter = new BaseRecyclerAdapter<CommonDataAndData<String, Runnable>>(android.R.layout.simple_list_item_1, list) {
            @Override
            public void convert(RecyclerView.ViewHolder holder, CommonDataAndData<String, Runnable> item, int position) {
                ((TextView) holder.itemView).setText(item.getData1());
            }
        };
        // Entries with a null action do nothing when tapped.
        recyclerAdapter.setOnItemClickListener(position -> {
            Runnable action = list.get(position).getData2();
            if (action != null) {
                action.run();
            }
        });
        recyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        //初始化测试项目
        initTestItems();
    }
}
