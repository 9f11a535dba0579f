/*
 * Stand-in for the Android-PullToRefresh library (PullToRefreshListView), written for this
 * project: PullToRefreshBase around a real ListView. Besides the drags, scrolling a list that
 * overflows to its end, with mode BOTH or PULL_FROM_END, refreshes from the end (load more) once;
 * the next time the end is reached again after it was left.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private boolean atEnd;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (isRefreshing()) {
                    // The loading label resizes the list; the end counts as reached until done.
                    return;
                }
                boolean end = total > 0 && !view.canScrollList(1) && view.canScrollList(-1);
                if (end && !atEnd && getMode().fromEnd()) {
                    startRefresh(false);
                }
                atEnd = end;
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        // As the library's list extras (on by default) do, the list's first header is the
        // library's own loading frame, so the app's headers and item positions come after it.
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getRefreshableView().canScrollList(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollList(1);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
