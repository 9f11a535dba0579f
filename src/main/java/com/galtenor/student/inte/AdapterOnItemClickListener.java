/*
 * Callback for an item click raised from a BaseAdapter, carrying the adapter, both views, position
 * and id.
 */
package com.galtenor.student.inte;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * 描述: AdapterView接口
 */
public interface AdapterOnItemClickListener {
    public void onAdapterItemClickListener(BaseAdapter adapter,
                                           View parent, View view, int position, long id);
}
