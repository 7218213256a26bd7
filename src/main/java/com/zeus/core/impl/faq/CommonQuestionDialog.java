/*
 * Shows a full-screen dialog of question groups in an expandable list, with a close button. The
 * theme, layout and view ids are found by name through getIdentifier, and QuestionListAdapter
 * fills the list from the groups passed to the constructor.
 */
package com.zeus.core.impl.faq;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

import java.util.List;

/**
 * CommonQuestionDialog
 */
public class CommonQuestionDialog extends BaseDialog {

    /**
     * These are the groups handed to the adapter, which casts each element to QuestionGroup.
     */
    List questionGroups;

    public CommonQuestionDialog(Context context, List questionGroups) {
        // The theme is found by name at run time; getIdentifier returns 0 when no such style
        // exists.
        super(context, context.getResources().getIdentifier("ZeusFullscreenTransparentTheme", "style", context.getPackageName()), true);
        this.questionGroups = questionGroups;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        int contentViewId = mContext.getResources().getIdentifier("zeus_dialog_kefu_common_question", "layout", mContext.getPackageName());
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(contentViewId, null, false);
        setContentView(viewGroup);

        Window window = getWindow();
        if (window != null) {
            // Clearing the decor padding and setting MATCH_PARENT makes the content fill the whole
            // window.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        View closeView = viewGroup.findViewById(mContext.getResources().getIdentifier("zeus_dialog_kefu_common_question_close", "id", mContext.getPackageName()));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                cancel();
            }
        });

        ExpandableListView listView = (ExpandableListView) viewGroup.findViewById(mContext.getResources().getIdentifier("zeus_dialog_kefu_common_question_list", "id", mContext.getPackageName()));
        listView.setClickable(false);
        // Returning false leaves expanding and collapsing to the list's default group-click
        // handling.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        QuestionListAdapter adapter = new QuestionListAdapter(mContext, listView, questionGroups);
        listView.setAdapter(adapter);

        for (int i = 0; i < adapter.getGroupCount(); i++) {
        }
    }
}
