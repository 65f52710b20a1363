/*
 * Supplies the shared setup for the app's activities. onCreate fills the context fields, gets the
 * DataManager singleton, creates a thread pool, sets the content view from the subclass's layout
 * list, binds views, adjusts the window and finally hands control to initBaseView. Subclasses must
 * return a non-null array from getLayoutResource and do their own setup in initBaseView. The class
 * also keeps two frequency floats and an int that callers read and write through the accessors,
 * and it offers toast, loading-dialog and connection-flag helpers.
 */
package com.sz.ndspaef.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.sz.ndspaef.R;
import com.sz.ndspaef.uitls.DataManager;
import com.sz.ndspaef.uitls.ThreadPoolUtils;
import com.sz.nakamichi_ndsk520a_pad.widget.LoadingDialog;

public abstract class BaseActivity extends Activity {
    /**
     * Plain values held for callers; within this class only the getters read them.
     */
    protected float hFreq, lFreq;
    protected Context context;
    protected Activity activity;
    /**
     * Created lazily by showPd and reused after that; it is null until the first call.
     */
    protected LoadingDialog pd;
    protected ThreadPoolUtils threadPool;
    protected DataManager mDataManager;
    protected int intType;

    public int getIntType() {
        return intType;
    }

    public void setIntType(int type) {
        intType = type;
    }

    public void sethFreq(float hFreq) {
        this.hFreq = hFreq;
    }

    public void setlFreq(float lFreq) {
        this.lFreq = lFreq;
    }

    public float gethFreq() {
        return hFreq;
    }

    public float getlFreq() {
        return lFreq;
    }

    private void setCustomDensity(Activity activity, final Application application) {
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        final float targetDensity = appDisplayMetrics.heightPixels / 600;
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetDensity;
        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetDensity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields point at this activity, so helpers can use either name.
        context = activity = BaseActivity.this;
        //初始化此父类的功能
        mDataManager = DataManager.getInstance(context);
        // Each activity instance gets its own pool, built with the CachedThread type and a size
        // argument of 20.
        threadPool = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
        // An empty array falls back to default_layout; otherwise only the first entry is used, so
        // {R.layout.x, R.layout.y} shows x. getLayoutResource is called twice here, so it must
        // return a non-null array each time.
        if (getLayoutResource().length == 0)
            setContentView(R.layout.default_layout);
        else
            setContentView(getLayoutResource()[0]);
        // Must come after setContentView so the views to bind already exist.
        ButterKnife.bind(this, activity);//Butter knife绑定
        // Bar colours can only be set from API 21; colour 0 makes both the status bar and the
        // navigation bar fully transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(0);
            getWindow().setNavigationBarColor(0);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Runs last, so subclasses see the fields, bound views and window flags already in place.
        initBaseView(savedInstanceState);
    }

    protected abstract int[] getLayoutResource();//需要子类实现自己的layoutResource

    protected abstract void initBaseView(Bundle savedInstanceState);

    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog that is still showing when the activity goes away.
        hidePd();
    }

    protected void showToast(String str) {
        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int strID) {
        Toast.makeText(activity, getResources().getString(strID), Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the dialog on first use only; a second call while it is showing does nothing.
     */
    protected void showPd() {
        if (null == pd)
            pd = new LoadingDialog(activity, R.style.progressDialog, true);
        if (!pd.isShowing()) pd.show();
    }

    public boolean ifBleConnected() {
        // Reads the stored "ifLoadSuccess" flag and returns false when it was never saved.
        return DataManager.getInstance(activity).readBooleanData("ifLoadSuccess", false);
    }

    protected void hidePd() {
        if (null != pd && pd.isShowing())
            pd.dismiss();
    }

}
