/*
 * Binds the four annotated views of ZWFeedbackActivity: the constructor looks up each id under the
 * given root view and assigns the result to the matching field, and unbind sets those fields back
 * to null. The swipe refresh layout is not bound here; the activity finds it by hand.
 */
package com.dorrezo.writer.ui.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.widget.ZLTopBar;
import com.dorrezo.reader.widget.scrollview.ZLObservableRecyclerView;
import com.dorrezo.writer.R;

public class ZWFeedbackActivity_ViewBinding implements Unbinder {
    private ZWFeedbackActivity target;

    @UiThread
    public ZWFeedbackActivity_ViewBinding(ZWFeedbackActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field when the id is missing or
        // the view has another type, so a layout change shows up at bind time.
        target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
        target.zlObservableRecyclerView = Utils.findRequiredViewAsType(source, R.id.question_answer_list, "field 'zlObservableRecyclerView'", ZLObservableRecyclerView.class);
        target.editQuestion = Utils.findRequiredViewAsType(source, R.id.edit_question, "field 'editQuestion'", EditText.class);
        target.btnFeedback = Utils.findRequiredViewAsType(source, R.id.btn_feedback, "field 'btnFeedback'", Button.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ZWFeedbackActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.zlTopBar = null;
        target.zlObservableRecyclerView = null;
        target.editQuestion = null;
        target.btnFeedback = null;
    }
}
