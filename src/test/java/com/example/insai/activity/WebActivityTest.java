/*
 * Drives the Me tab's article and evaluation rows through their shared list screen and checks what
 * each detail page loads. Both tests start the stub server, log in, use tapItem to open the list
 * and tap an entry, then read the loaded URL from the WebView's shadow. The article test also
 * shares twice on one day and reads the backend's records through sharePoints to see that points
 * are credited only the first time.
 */
package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.example.insai.R;
import com.example.insai.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import stub.server.Backend;

/**
 * The article page (WebActivity) and the evaluation page (EvaWebActivity), each opened from its
 * Me tab row through the list of /articlelist or /getevaluationlist (WebListActivity).
 */
public class WebActivityTest extends AppTestCase {

    /**
     * Sums jf over this user's records of type 6; with no matching record the sum stays 0.
     */
    private int sharePoints(int uid) {
        int n = 0;
        // Walks the records while holding the state object's monitor, so any writer that locks the
        // same object can't change the list during the loop.
        synchronized (server.state()) {
            for (Backend.Record r : server.state().records) {
                if (r.uid == uid && r.type == 6) {
                    n += r.jf;
                }
            }
        }
        return n;
    }

    /** The Me tab's row, then the list's item: the list screen as it stands once it has loaded. */
    private void tapItem(int row, int item) throws Exception {
        MainActivity main = startMain().get();
        tab(main, 2);
        main.findViewById(row).performClick();
        final ListView list = (ListView) open(WebListActivity.class).findViewById(R.id.lv_weblist);
        // The list loads its two entries asynchronously, so tapping earlier would find no item at
        // that position.
        waitFor("the list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 2;
            }
        });
        // Clicks by position with no row view; the id passed is the position itself.
        list.performItemClick(null, item, item);
    }

    @Test
    public void articleShowsItsPageAndSharingItEarnsPointsOnceADay() throws Exception {
        startServer();
        loggedInAs("13800000001");
        tapItem(R.id.rl_article, 1);
        // Item 1 of the list is the article at index 1 of the backend's articles, so its URL is
        // what the page must load.
        String url = server.state().articles.get(1).url;
        WebActivity page = open(WebActivity.class);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());

        page.findViewById(R.id.iv_fx).performClick();
        // Item 1 of the share dialog is the one the next line expects to reach WechatMoments.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("WechatMoments", ShareSDK.lastPlatform);
        assertEquals(url, ShareSDK.lastShare.getUrl());
        // Points are credited by a request that completes later, so the test polls until the total
        // reaches 10.
        waitFor("the share points", new Callable<Boolean>() {
            public Boolean call() {
                return sharePoints(1) == 10;
            }
        });

        // A second share on the same day, this time through item 0 (Wechat).
        page.findViewById(R.id.iv_fx).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Wechat", ShareSDK.lastPlatform);
        // The request is given time to finish, and the total must still be 10, so the second share
        // earns nothing.
        allowTimeForRequests();
        assertEquals(10, sharePoints(1));
    }

    @Test
    public void evaluationPageIsOpenedForThisUser() throws Exception {
        startServer();
        Backend.User me = loggedInAs("13800000002");
        tapItem(R.id.rl_evaluation, 0);
        String url = server.state().evaluations.get(0).url;
        EvaWebActivity page = open(EvaWebActivity.class);
        // The evaluation page appends the logged-in user's id to the item's URL.
        assertEquals(url + me.id, shadowOf((WebView) page.findViewById(R.id.wv_eva)).getLastLoadedUrl());
    }
}
