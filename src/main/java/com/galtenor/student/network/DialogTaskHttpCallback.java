/*
 * Does the same wrapping for TaskIHttpCallBack, whose success receives a TaskResult: stages show
 * or hide a loading dialog, show tips and forward to the wrapped callback. Unlike the plain
 * variant, end forwards first and closes the dialog last, and dismiss only closes a dialog that is
 * showing. The Build adds boolean dialog switches and a second dialog style. Its callback method
 * reuses the same builder under the callback's type, so values set earlier carry over.
 */
package com.galtenor.student.network;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.view.DialogLoad;
import com.galtenor.student.view.DialogLoadV2;

public class DialogTaskHttpCallback<T> implements TaskIHttpCallBack<T> {
    private Context context;

    private TaskIHttpCallBack<T> callBack;
    private Dialog dialog;

    public int tipStartResId = -1;
    public int tipSuccessResId = -1;
    public int tipErrorResId = -1;
    public int tipEndResId = -1;

    public DialogTaskHttpCallback(Context context) {
        this.context = context;
    }

    public synchronized void start(int tag) {
        if (dialog != null) {
            dialog.show();
        }
        if (tipStartResId > 0) {
            ToastTool.showShortMsg(context, tipStartResId);
        }
        if (callBack != null) {
            callBack.start(tag);
        }
    }

    public void success(int tag, TaskResult<T> json) {
        if (tipSuccessResId > 0) {
            ToastTool.showShortMsg(context, tipSuccessResId);
        }
        if (callBack != null) {
            callBack.success(tag, json);
        }
    }

    /**
     * The wrapped end runs first while the dialog is still up, then the end toast shows, then the
     * dialog closes.
     */
    public synchronized void end(int tag) {
        if (callBack != null) {
            callBack.end(tag);
        }
        if (tipEndResId > 0) {
            ToastTool.showShortMsg(context, tipEndResId);
        }
        dismiss();
    }

    /**
     * Checking isShowing makes this a no-op when the dialog is null, was never shown or is already
     * closed; being public, it lets a holder close the dialog without ending the request.
     */
    public synchronized void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Leaves the dialog open; it closes in end through dismiss.
     */
    @Override
    public synchronized void error(int tag, String desc) {
        if (tipErrorResId > 0) {
            ToastTool.showShortMsg(context, tipErrorResId);
        }
        if (callBack != null) {
            callBack.error(tag, desc);
        }
    }

    public static class Build<T> {
        private Context context;
        private TaskIHttpCallBack<T> callBack;
        private Dialog dialog;

        private int tipStartResId = -1;
        private int tipSuccessResId = -1;
        private int tipErrorResId = -1;
        private int tipEndResId = -1;

        public Build(Context context) {
            this.context = context;
        }

        public Build<T> startTip(int resId) {
            this.tipStartResId = resId;
            return this;
        }

        public Build<T> successTip(int resId) {
            this.tipSuccessResId = resId;
            return this;
        }

        public Build<T> errorTip(int resId) {
            this.tipErrorResId = resId;
            return this;
        }

        public Build<T> endTip(int resId) {
            this.tipEndResId = resId;
            return this;
        }

        public Build<T> showDialog() {
            dialog = DialogLoad.create(context);
            return this;
        }

        /**
         * Passing false does not clear a dialog set by an earlier call: showDialog(true) followed
         * by showDialog(false) still builds with a dialog.
         */
        public Build<T> showDialog(boolean show) {
            if (show) {
                dialog = DialogLoad.create(context);
            }
            return this;
        }

        /**
         * Replaces any dialog set earlier, so the last dialog call before build wins.
         */
        public Build<T> showDialogV2(boolean show) {
            if (show) {
                dialog = DialogLoadV2.create(context);
            }
            return this;
        }

        /** The callback decides the answer's type, whatever type the builder was made with. */
        @SuppressWarnings("unchecked")
        public <R> Build<R> callback(TaskIHttpCallBack<R> callBack) {
            // The same instance is returned under the new type, so tips and dialog set before this
            // call stay in place.
            Build<R> build = (Build<R>) this;
            build.callBack = callBack;
            return build;
        }

        /**
         * Copies the current settings into a new wrapper; the builder keeps them, so a second
         * build shares the same dialog and callback.
         */
        public DialogTaskHttpCallback<T> build() {
            DialogTaskHttpCallback<T> data = new DialogTaskHttpCallback<T>(context);
            data.tipStartResId = tipStartResId;
            data.tipSuccessResId = tipSuccessResId;
            data.tipErrorResId = tipErrorResId;
            data.tipEndResId = tipEndResId;
            data.dialog = this.dialog;
            data.callBack = this.callBack;
            return data;
        }
    }
}
