/*
 * Lets screens that implement Hook register with one shared registry and be called back when
 * another part of the app posts an action string. register stores a soft reference keyed by the
 * hook's class name, so one instance per class is kept and a later registration of the same class
 * replaces the earlier one. notifyUpdate walks every stored hook and skips those already cleared.
 * It calls onHookUpdate with a new Bundle holding the action and the caller's extra only when the
 * hook's onHookActions lists that action.
 */
package com.galtenor.student.util.su;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步刷新主页的UI
 */
public class UIUpdate {

    private Context mCtx;
    /**
     * Keyed by class name; an entry whose referent has been cleared stays in the map until it is
     * replaced or unregistered.
     */
    private Map<String, SoftReference<Hook>> activityMap = new HashMap<String, SoftReference<Hook>>();

    public interface Hook {
        public String EXTRA_ACTION_TYPE = "EXTRA_ACTION_TYPE"; //动作类型
        public String EXTRA_EXTERNAL = "EXTRA_EXTERNAL"; //外部参数

        /**
         * 监听的ACTION，如需刷新UI的则定义对应常量
         */
        public String[] onHookActions();

        public void onHookUpdate(Bundle extra);
    }

    private static UIUpdate sIns;

    public static UIUpdate getInstance() {
        if (sIns == null) {
            synchronized (UIUpdate.class) {
                if (sIns == null) sIns = new UIUpdate();
            }
        }
        return sIns;
    }

    protected UIUpdate() {

    }

    /**
     * 注册，需保持对象关联
     */
    public void register(Hook hook) {
        SoftReference<Hook> softReference = new SoftReference<Hook>(hook);
        this.activityMap.put(hook.getClass().getName(), softReference);
    }


    /**
     * onDestroy 的解除监听
     *
     * @param act
     */
    public void unRegister(Hook act) {
        // Removes the entry for this class only when it still refers to this same instance.
        SoftReference<Hook> ref = this.activityMap.get(act.getClass().getName());
        if (ref != null && ref.get() == act) this.activityMap.remove(act.getClass().getName());
    }


    /**
     * 触发通知更新
     *
     * @param externalExtra
     * @param actionTypes   根据UIUpdate.Hook 的定义值通知
     */
    public void notifyUpdate(ArrayList<String> actionTypes, Bundle externalExtra) {
        // A null or empty list does nothing. Actions are sent one at a time, so a hook listening
        // to two of the listed actions gets two calls. The extra is stored as given, even when
        // null.
        if (actionTypes != null && !actionTypes.isEmpty()) {
            for (String actionType : actionTypes) {
                if (!this.activityMap.isEmpty()) { //将所有活的activit页面都根据actionType类型通知到位
                    for (SoftReference<Hook> hookSoft : this.activityMap.values()) {
                        Hook hook = hookSoft.get();
                        if (hook == null) continue;
                        // onHookActions is asked on every notify, so a hook can change what it
                        // listens to between notifications.
                        List<String> listActions = Arrays.asList(hook.onHookActions());
                        if (listActions.contains(actionType)) {
                            Bundle bundle = new Bundle();
                            bundle.putString(Hook.EXTRA_ACTION_TYPE, actionType);
                            bundle.putBundle(Hook.EXTRA_EXTERNAL, externalExtra);
                            hook.onHookUpdate(bundle);
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新的状态值
     */
    public interface ActionType {
        public final static String ACTION_REFRESH_TAB_HOME = "ACTION_REFRESH_TAB_HOME";
    }


    /**
     * 触发通知更新
     *
     * @param externalExtra
     * @param actionType    根据UIUpdate.Hook 的定义值通知
     */
    public void notifyUpdate(String actionType, Bundle externalExtra) {
        if (!TextUtils.isEmpty(actionType)) {
            if (!this.activityMap.isEmpty()) { //将所有活着的activit页面根据actionType类型通知到位
                // Hooks are visited in HashMap order, which is not fixed, so no hook can rely on
                // being called before another.
                for (SoftReference<Hook> hookSoft : this.activityMap.values()) {
                    Hook hook = hookSoft.get();
                    if (hook == null) continue;
                    List<String> listActions = Arrays.asList(hook.onHookActions());
                    if (listActions.contains(actionType)) {
                        Bundle bundle = new Bundle();
                        bundle.putString(Hook.EXTRA_ACTION_TYPE, actionType);
                        // Unlike the list form, a null extra leaves EXTRA_EXTERNAL out of the
                        // Bundle entirely.
                        if (externalExtra != null) bundle.putBundle(Hook.EXTRA_EXTERNAL, externalExtra);
                        hook.onHookUpdate(bundle);
                    }
                }
            }
        }
    }
}
