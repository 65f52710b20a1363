/*
 * Modal wait dialog built from the wait_dialog layout, with a tip text, a percentage text and a
 * loading animation. Its views are found in onCreate, which the dialog runs on the first show. For
 * that reason setTips, setProgress and hideProgress may be called only after show.
 */
package com.sz.nakamichi_ndsk520a_pad.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sz.nakamichi_ndsk520a_pad.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingDialog extends AlertDialog {
    private Context context;
    private TextView mTvProgress;
    private TextView mTvTips;
    private AVLoadingIndicatorView avLoadingIndicatorView;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * themeResId styles the window. The cancel flags set here are replaced by init, which sets
     * both to false when the dialog is created.
     */
    public LoadingDialog(Context context, int themeResId, boolean cancelable) {
        super(context, themeResId);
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
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.wait_dialog);
        mTvTips = (TextView) findViewById(R.id.tv_tip);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.avloading);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Wrap-content sizing lets the window shrink to fit the layout instead of using the
        // default dialog width.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        mTvTips.setText(context.getResources().getString(R.string.data_upate));
    }

    public void setTips(int id) {
        // Resolves the string with the context passed to the constructor, whereas init uses
        // getContext().
        mTvTips.setText(context.getResources().getString(id));
    }

    public void hideProgress() {
        mTvProgress.setVisibility(View.GONE);
    }

    public void setProgress(int progress) {
        // A value of 42 shows as 42%; the value is not clamped to any range.
        mTvProgress.setText(progress + "%");
    }

    @Override
    public void show() {
        // super.show() comes first because on the first call it runs onCreate, which creates
        // mTvProgress. Each show then clears any earlier percentage, but a visibility of GONE set
        // by hideProgress stays in place.
        super.show();
        mTvProgress.setText("");
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
