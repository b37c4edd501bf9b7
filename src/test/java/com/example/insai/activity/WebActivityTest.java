package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.example.insai.R;
import com.example.insai.bean.EvaList;
import com.example.insai.bean.ResultInfo;
import com.example.insai.testing.AppTestCase;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import stub.server.Backend;

/**
 * The article page (WebActivity) and the evaluation page (EvaWebActivity). No screen opens them;
 * they get the extras their code reads, the page as /articlelist and /getevaluationlist give it.
 */
public class WebActivityTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private int sharePoints(int uid) {
        int n = 0;
        synchronized (server.state()) {
            for (Backend.Record r : server.state().records) {
                if (r.uid == uid && r.type == 6) {
                    n += r.jf;
                }
            }
        }
        return n;
    }

    @Test
    public void articleShowsItsPageAndSharingItEarnsPointsOnceADay() throws Exception {
        startServer();
        loggedInAs("13800000001");
        String url = server.baseUrl() + "/media/article1.html";
        Intent open = new Intent(app, WebActivity.class);
        open.putExtra("resultInfo", new Gson().fromJson("{\"url\":\"" + url + "\"}", ResultInfo.class));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());

        page.findViewById(R.id.iv_fx).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("WechatMoments", ShareSDK.lastPlatform);
        assertEquals(url, ShareSDK.lastShare.getUrl());
        waitFor("the share points", new Callable<Boolean>() {
            public Boolean call() {
                return sharePoints(1) == 10;
            }
        });

        page.findViewById(R.id.iv_fx).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Wechat", ShareSDK.lastPlatform);
        allowTimeForRequests();
        assertEquals(10, sharePoints(1));
    }

    @Test
    public void evaluationPageIsOpenedForThisUser() throws Exception {
        startServer();
        Backend.User me = loggedInAs("13800000002");
        String url = server.baseUrl() + "/media/evaluation.html?uid=";
        Intent open = new Intent(app, EvaWebActivity.class);
        open.putExtra("evaList", new Gson().fromJson("{\"url\":\"" + url + "\"}", EvaList.class));
        EvaWebActivity page = Robolectric.buildActivity(EvaWebActivity.class, open).setup().get();
        assertEquals(url + me.id, shadowOf((WebView) page.findViewById(R.id.wv_eva)).getLastLoadedUrl());
    }
}
