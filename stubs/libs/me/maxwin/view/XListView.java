/*
 * Stand-in for XListView (me.maxwin.view), a pull-to-refresh ListView served by no registry here.
 * Own code written from the app's calls. A ListView with a header (always list position 0) that
 * grows as the list is pulled down at its top and, let go far enough, starts a refresh
 * (onRefresh), and a footer that, while load-more is on, starts a load (onLoadMore) when tapped
 * or pulled up at the list's end. stopRefresh / stopLoadMore end them. Views are built in code.
 */
package me.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** A pull moves the header by this fraction of the finger's way. */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener listener;
    private LinearLayout header;
    private TextView headerHint, headerTime, footerHint;
    private boolean pullRefresh = true, pullLoad, refreshing, loading;
    private float lastY = -1;
    /** How far the list is pulled up at its end. */
    private float pulledUp;
    /** The pull, in pixels, that starts a refresh or a load. */
    private int threshold;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        headerHint = hint(context, "下拉刷新");
        headerTime = hint(context, "");
        header.addView(headerHint);
        header.addView(headerTime);
        // ListView measures a header of height 0 as wrap_content: the list holds a wrapping
        // holder, and the header inside it has the height that setHeaderHeight gives
        LinearLayout holder = new LinearLayout(context);
        holder.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(holder, null, false);

        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footerHint = hint(context, "查看更多");
        int pad = threshold / 4;
        footerHint.setPadding(0, pad, 0, pad);
        footerHint.setVisibility(View.GONE);
        footerHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerHint, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    private static TextView hint(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText("最近更新: " + time);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerHint.setText("查看更多");
        }
    }

    private void startRefresh() {
        refreshing = true;
        headerHint.setText("正在刷新...");
        setHeaderHeight(threshold);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoad || loading) {
            return;
        }
        loading = true;
        footerHint.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int headerHeight() {
        return header.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight() > 0 || dy > 0)) {
                    setHeaderHeight((int) (headerHeight() + dy / PULL_RATIO));
                    headerHint.setText(headerHeight() > threshold ? "松开刷新数据" : "下拉刷新");
                    setSelection(0);
                    return true;
                }
                if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1
                        && (pulledUp > 0 || dy < 0)) {
                    pulledUp = Math.max(0, pulledUp - dy / PULL_RATIO);
                    footerHint.setText(pulledUp > threshold ? "松开载入更多" : "查看更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && headerHeight() > 0) {
                    if (pullRefresh && headerHeight() > threshold) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (pulledUp > threshold) {
                    startLoadMore();
                } else if (!loading && pullLoad) {
                    footerHint.setText("查看更多");
                }
                pulledUp = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
