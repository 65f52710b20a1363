/*
 * Shows a short text message in an AlertDialog with its own layout, sized to wrap its content.
 * onCreate builds the view and sets a default message from the string resources, and setTips
 * replaces the text afterwards.
 */
package com.sz.nakamichi_ndsk520a_pad.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.sz.nakamichi_ndsk520a_pad.R;

public class TipDialog extends AlertDialog {
    private Context context;
    private TextView mTvTips;


    public TipDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * cancelable controls both cancelling with the back button and cancelling on a touch outside
     * the dialog.
     */
    public TipDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        this.context = context;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getContext());
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_tips);
        mTvTips = (TextView) findViewById(R.id.tv_tip);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;//宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);
        mTvTips.setText(context.getResources().getString(R.string.data_upate));
    }

    /**
     * mTvTips is only looked up in onCreate, so both setTips overloads need the dialog to have
     * been created, for example after show().
     */
    public void setTips(int id) {
        mTvTips.setText(context.getResources().getString(id));
    }

    public void setTips(String str) {
        mTvTips.setText(str);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
