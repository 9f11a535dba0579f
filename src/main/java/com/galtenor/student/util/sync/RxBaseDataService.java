/*
 * Base for data services that hold one cached result and push results to registered observers
 * through an observable. Subclasses supply the result object. syncData only swaps in a fresh
 * result, and the database and server sync hooks are empty here.
 */
package com.galtenor.student.util.sync;

/****
 *  数据服务基类
 ****/
public abstract class RxBaseDataService<T extends RxDataSetObserver.Result> {

    /**
     * 消息订阅
     */
    private RxDataSetObservable mObservable = new RxDataSetObservable();

    protected T cache;
    //将数据通知调用者
    public void notifyDataSetChanged(RxDataSetObserver.Result result) {
        mObservable.notifyChanged(result);
    }

    public void registerDataSetObserver(RxDataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(RxDataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    public void syncData() {
        cache = initResult();
    }

    protected abstract T initResult();

    public void syncDataDatabase(){

    }

    public void syncDataServer(){

    }


}
