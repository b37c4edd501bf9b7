package com.example.insai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.fragment.ActionDetailFragment;
import com.example.insai.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import stub.server.Backend;

/**
 * A downloaded movement of SportListActivity opens SportDetailActivity: a page of all its
 * instructions, then one page (ActionDetailFragment) per picture with its text, from the server.
 */
public class SportDetailActivityTest extends AppTestCase {

    @Test
    public void movementOpensItsDetailPages() throws Exception {
        startServer();
        File videos = new File(Environment.getExternalStorageDirectory(), "game9666");
        videos.mkdirs();
        for (Backend.Movement m : server.state().movements) {
            new File(videos, m.gif.substring(m.gif.lastIndexOf("/") + 1)).createNewFile();
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SportListActivity.class);
        open.putExtra("id", Integer.valueOf(19));
        open.putExtra("SportName", "基础版工间操(新)");
        open.putExtra("webViewUrl", "");
        open.putExtra("video", Integer.valueOf(0));
        SportListActivity set = Robolectric.buildActivity(SportListActivity.class, open).setup().get();
        final ListView movements = (ListView) set.findViewById(R.id.lv_sportlist);
        waitFor("the set's movements", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return movements.getAdapter().getCount() > 1;
            }
        });
        movements.performItemClick(movements.getAdapter().getView(0, null, movements), 0, 0);
        Intent intent = shadowOf(set).getNextStartedActivity();
        assertEquals(SportDetailActivity.class.getName(), intent.getComponent().getClassName());

        final SportDetailActivity detail = Robolectric.buildActivity(SportDetailActivity.class, intent).setup().visible().get();
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_sport_detail);
        waitFor("the pages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 3;
            }
        });
        assertEquals("1. 双脚与肩同宽站立，双手十指交叉置于胸前。\n\n2. 双手翻掌向上推举，同时仰头看手背，停留两秒后还原。",
                text(page(detail, pager, 0), R.id.tv_actiondetail_desc));
        assertEquals("仰头望掌", text(page(detail, pager, 0), R.id.tv_actiondetail_title));
        View second = page(detail, pager, 2);
        assertEquals("双手翻掌向上推举，同时仰头看手背，停留两秒后还原。", text(second, R.id.tv_actiondetail_desc));
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_actiondetail_img).getVisibility());
    }

    private static View page(SportDetailActivity detail, ViewPager pager, int i) {
        pager.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        assertTrue(f instanceof ActionDetailFragment);
        assertTrue("page " + i + " shown", f.getView() != null);
        return f.getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
