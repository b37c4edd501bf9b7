/*
 * Shows a plain list of titles fetched from the server, in one of two modes chosen by the boolean
 * extra "evaluation". onCreate uses that flag to pick the header, the endpoint and the target
 * activity, and then posts an empty request. listCallBack parses the reply and appends each entry
 * to items (the bean) and to adapter (its title) in the same order, so the two stay index-aligned.
 * A tap passes items.get(position) on as "evaList" or "resultInfo".
 */
package com.example.insai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.EvaList;
import com.example.insai.bean.ResultInfo;
import com.example.insai.constant.ServerUrlConstant;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.xutils.common.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 健康文章（/articlelist，点开进 WebActivity）或健身评估（extra "evaluation" 为 true，
 * /getevaluationlist，点开进 EvaWebActivity）的标题列表
 */
public class WebListActivity extends Activity {

    /**
     * Read once in onCreate. Both the click handler and listCallBack branch on it, so it must be
     * set before the request is posted.
     */
    private boolean evaluation;
    /**
     * Entry i is the bean whose title is row i of adapter. The element type is Serializable so
     * that either bean type can go into the Intent extra.
     */
    private final List<Serializable> items = new ArrayList<Serializable>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weblist);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        evaluation = getIntent().getBooleanExtra("evaluation", false);
        ((TextView) findViewById(R.id.tv_weblist_title)).setText(evaluation ? "健身评估" : "健康文章");
        findViewById(R.id.rl_weblist_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView lv_weblist = (ListView) findViewById(R.id.lv_weblist);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        lv_weblist.setAdapter(adapter);
        lv_weblist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WebListActivity.this, evaluation ? EvaWebActivity.class : WebActivity.class);
                intent.putExtra(evaluation ? "evaList" : "resultInfo", items.get(position));
                startActivity(intent);
            }
        });
        // The request body is an empty map, so the only thing that tells the two lists apart is
        // the endpoint.
        XUtil.md5Post(evaluation ? ServerUrlConstant.EVALUA_TION : ServerUrlConstant.ALIST_URL,
                new HashMap<String, Object>(), listCallBack, T.getIMEI());
    }

    /**
     * This initialiser runs at construction, before onCreate. The callback reads evaluation and
     * adapter only when a reply arrives, and both are set by then.
     */
    private Callback.CommonCallback<String> listCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            JsonObject json = JsonParser.parseString(result).getAsJsonObject();
            // Any Code other than 200 shows the same message as a network failure and leaves the
            // list unchanged. The reply must contain a Code field, because get("Code") is
            // dereferenced directly.
            if (json.get("Code").getAsInt() != 200) {
                T.toast("似乎已断开与互联网的连接");
                return;
            }
            Gson gson = new Gson();
            // Each element of data.result becomes one bean. items and adapter are appended in the
            // same order, so that the click position maps to the right bean.
            for (JsonElement item : json.getAsJsonObject("data").getAsJsonArray("result")) {
                if (evaluation) {
                    EvaList evaList = gson.fromJson(item, EvaList.class);
                    items.add(evaList);
                    adapter.add(evaList.getTitle());
                } else {
                    ResultInfo resultInfo = gson.fromJson(item, ResultInfo.class);
                    items.add(resultInfo);
                    adapter.add(resultInfo.getTitle());
                }
            }
            // items is filled only in this loop, so the toast appears only when the result array
            // had no entries.
            if (items.isEmpty()) {
                T.toast("列表为空");
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // A network or server failure gets the same message as a reply whose Code is not 200.
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(CancelledException e) {
        }

        @Override
        public void onFinished() {
        }
    };
}
