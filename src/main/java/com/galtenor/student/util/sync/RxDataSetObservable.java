package com.galtenor.student.util.sync;

import android.database.Observable;

/**
 * Holds the registered RxDataSetObservers and passes each result to them.
 */
public class RxDataSetObservable extends Observable<RxDataSetObserver> {

    /** Calls onChanged(result) on every observer, the most recently registered first. */
    public void notifyChanged(RxDataSetObserver.Result result) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged(result);
            }
        }
    }
}
