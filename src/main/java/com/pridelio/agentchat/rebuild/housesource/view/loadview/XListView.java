/*
 * A ListView that wraps a header TextView, whose layout height is the pull distance, and a footer
 * TextView, and drives both from onTouchEvent. Move events grow the header or count an upward pull
 * on the footer, and the release decides whether to refresh, load more or fold away. refreshing
 * and loading block new triggers until the owner calls stopRefresh or stopLoadMore after its
 * onRefresh or onLoadMore work ends. Every event still reaches ListView afterwards, so normal
 * scrolling keeps working.
 */
package com.pridelio.agentchat.rebuild.housesource.view.loadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.tools.DensityUtils;

/**
 * ListView with a pull-down refresh header and a load-more footer. Pulling the first row down past
 * the header height and releasing refreshes; pulling the last row up as far, or tapping the footer,
 * loads more.
 */
public class XListView extends ListView {

    /**
     * Finger travel per pixel of pull: a 120px drag opens the header by 60px.
     */
    private static final int PULL_RATIO = 2;

    private final TextView headerText;
    private final TextView footerText;
    /**
     * Pull distance in pixels that arms a refresh or a load-more; the header and the footer share
     * it.
     */
    private final int readyHeight;
    private XListViewListener listener;
    private boolean refreshEnabled = true;
    private boolean loadEnabled = true;
    private boolean refreshing;
    private boolean loading;
    private String refreshTime;
    private float lastY = -1;
    private int footerPull;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readyHeight = DensityUtils.dpToPx(context, 60);

        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        LinearLayout header = new LinearLayout(context);
        // Starts at height 0, so the header is invisible until pulled; this height is the only
        // pull state kept for the top.
        header.addView(headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setMinHeight(DensityUtils.dpToPx(context, 48));
        footerText.setText("查看更多");
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        loading = false;
        footerText.setText("查看更多");
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        setHeaderHeight(getHeaderHeight());
    }

    /**
     * Ends a refresh; with collapse the header folds away, otherwise it stays open showing the
     * refresh time.
     */
    public void stopRefresh(boolean collapse) {
        refreshing = false;
        setHeaderHeight(collapse ? 0 : getHeaderHeight());
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText("查看更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose down event this view never saw, so the first move is measured
        // from its own position rather than from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Also runs while the header is open and the finger moves up, so pushing back
                // shrinks the header. setSelection(0) keeps the first row pinned while the header
                // grows.
                if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (deltaY > 0 || getHeaderHeight() > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    setSelection(0);
                } else if (loadEnabled && !loading && getLastVisiblePosition() == getCount() - 1
                        && (deltaY < 0 || footerPull > 0)) {
                    // getCount() includes the header and footer, so the check above means the
                    // footer row is on screen. Subtracting a negative delta adds upward travel: a
                    // 130px upward drag adds 65, and the value is floored at 0 when the finger
                    // comes back down.
                    footerPull = Math.max(0, footerPull - (int) (deltaY / PULL_RATIO));
                    footerText.setText(footerPull >= readyHeight ? "松开载入更多" : "查看更多");
                }
                break;
            default:
                // Any action other than down or move, including up and cancel, ends the gesture.
                // An open header at or past readyHeight starts a refresh, and a shorter one snaps
                // shut.
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() >= readyHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (footerPull >= readyHeight) {
                    startLoadMore();
                }
                footerPull = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(readyHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Stops a tap and a pull, or two taps, from starting a second load before stopLoadMore.
        if (!loadEnabled || loading) {
            return;
        }
        loading = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return headerText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // The text follows state: refreshing wins, otherwise a height at or past readyHeight asks
        // for release. Once set, the refresh time is added on a second line.
        String state = refreshing ? "正在刷新..." : height >= readyHeight ? "松开刷新数据" : "下拉刷新";
        headerText.setText(refreshTime == null ? state : state + "\n最近更新:" + refreshTime);
        ViewGroup.LayoutParams params = headerText.getLayoutParams();
        // Clamped at 0, so pushing up past closed never gives a negative height.
        params.height = Math.max(0, height);
        headerText.setLayoutParams(params);
    }

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
