/*
 * Shows a three-page tutorial by moving three views declared in the layout into a ViewPager. The
 * pages are detached from their layout parent first, then handed out by the adapter by position. A
 * page listener shows the start button only on the last page, and both skip and start close the
 * screen.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.utils.StatusBarUtils;

/**
 * 第一次运行时的使用教程：左右滑动翻页，“跳过”或最后一页的“开始使用”关闭。
 * 只显示一次：HomeFragment 打开前已把 teachFirstRun 存为 false
 */
public class TeacheOneActivity extends Activity {
    /**
     * The order here is the page order in the pager.
     */
    private static final int[] PAGES = {R.id.ll_teach_page1, R.id.ll_teach_page2, R.id.ll_teach_page3};

    private ViewPager vp_teach;
    private TextView tv_teach_skip;
    private Button bt_teach_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teache_one);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        vp_teach = (ViewPager) findViewById(R.id.vp_teach);
        tv_teach_skip = (TextView) findViewById(R.id.tv_teach_skip);
        bt_teach_start = (Button) findViewById(R.id.bt_teach_start);
        // 三页写在布局里，交给 ViewPager 翻
        final View[] pages = new View[PAGES.length];
        for (int i = 0; i < PAGES.length; i++) {
            // A view can have only one parent, so each page must leave its layout parent before
            // the pager can add it; otherwise addView throws IllegalStateException.
            pages[i] = findViewById(PAGES[i]);
            ((ViewGroup) pages[i].getParent()).removeView(pages[i]);
        }
        vp_teach.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The items are the page views themselves, so identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing on destroy detaches the view again, so the same instance can be added
                // back when the user swipes back.
                container.removeView((View) object);
            }
        });
        vp_teach.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // onPageSelected does not fire for the first page shown, so the button starts as
                // the layout sets it and only changes after a swipe; e.g. with 3 pages it shows at
                // position 2.
                bt_teach_start.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        tv_teach_skip.setOnClickListener(close);
        bt_teach_start.setOnClickListener(close);
    }
}
