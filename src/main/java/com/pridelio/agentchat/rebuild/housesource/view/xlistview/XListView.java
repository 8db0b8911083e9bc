package com.pridelio.agentchat.rebuild.housesource.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull list under its short names: listener {@link a} has a() for refresh and b() for load
 * more, and a() on the list stops both.
 */
public class XListView extends com.pridelio.agentchat.rebuild.housesource.view.loadview.XListView {

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXListViewListener(final a listener) {
        setXListViewListener(new XListViewListener() {
            @Override
            public void onRefresh() {
                listener.a();
            }

            @Override
            public void onLoadMore() {
                listener.b();
            }
        });
    }

    public void a() {
        stopRefresh(true);
        stopLoadMore();
    }

    public interface a {
        void a();

        void b();
    }
}
