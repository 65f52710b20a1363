/*
 * Supplies the shared base for the app's fragments. It keeps the host activity, a DataManager and
 * a thread pool, inflates the subclass's layout once per fragment instance, binds views and then
 * calls initializeAdvance. It also turns the framework's visibility hint into two hooks:
 * onFragmentFirstVisible runs once per instance and onFragmentVisibleChange runs on each show or
 * hide. These hooks share state through isFirstVisible, isFragmentVisible and rootView.
 * initVariable resets that state in onCreate and again in onDestroy, so a reused instance starts
 * fresh.
 */
package com.sz.ndspaef.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.sz.ndspaef.R;
import com.sz.ndspaef.uitls.DataManager;
import com.sz.ndspaef.uitls.ThreadPoolUtils;

public abstract class BaseFragment extends Fragment {
    /**
     * Replaced by the subclass's simple class name in onCreate.
     */
    protected String TAG = "BaseFragment";
    protected DataManager mDataManager;
    protected ThreadPoolUtils threadPool;
    protected Context context;
    protected Activity activity;
    protected View rootView;
    protected LinearLayout llNetworkStatus;
    /**
     * True between a reported show and the matching hide, so each hide is reported only once.
     */
    private boolean isFragmentVisible;
    /**
     * Set true by initVariable and cleared after onFragmentFirstVisible has run.
     */
    private boolean isFirstVisible;

    //系统提供的方法，负责关联上下文（Activity），这是在 Fragment类中使用Activity的前提
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the context to be an Activity; a null context falls back to
        // getActivity().
        if (context != null) {
            this.context = context;
            this.activity = (Activity) context;
        } else {
            this.context = getActivity();
            this.activity = this.getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the values set in onAttach with the host activity.
        context = this.getActivity();
        activity = this.getActivity();
        threadPool = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
        TAG = getClass().getSimpleName();
        mDataManager = DataManager.getInstance(activity);
        // Resets the visibility state and clears rootView, so onCreateView inflates a new view for
        // this instance.
        initVariable();
    }

    public boolean ifBleConnected() {
        return DataManager.getInstance(activity).readBooleanData("ifLoadSuccess", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Acts only while the first-visible event is still pending; the view passed in is the
        // rootView returned by onCreateView.
        if (isFirstVisible) {
            rootView = view;

            // If the fragment is already visible when its view is created, both hooks fire here,
            // because setUserVisibleHint returned early while rootView was null.
            if (getUserVisibleHint()) {
                if (isFirstVisible) {
                    onFragmentFirstVisible();
                    isFirstVisible = false;
                }
                onFragmentVisibleChange(true);
                isFragmentVisible = true;
            }
            ButterKnife.bind(view);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView. With no view yet nothing is reported, and
        // onViewCreated catches up later.
        if (rootView == null) {
            return;
        }
        // The first-visible hook runs before the visible-change hook, and only once.
        if (isFirstVisible && isVisibleToUser) {
            onFragmentFirstVisible();
            isFirstVisible = false;
        }
        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        // A hide is reported only if a show was reported before it, so two false hints in a row
        // give one onFragmentVisibleChange(false).
        if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        isFirstVisible = true;
        isFragmentVisible = false;
        rootView = null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty array falls back to default_layout; otherwise only the first entry is inflated.
        // The null checks keep an already inflated rootView when the view is recreated before
        // onDestroy.
        if (getLayoutResource().length == 0) {
            if (null == rootView) rootView = inflater.inflate(R.layout.default_layout, container, false);
        } else {
            if (null == rootView)
                rootView = inflater.inflate(getLayoutResource()[0], container, false);
        }
        // Binding runs on every call, even when rootView is reused.
        ButterKnife.bind(this, rootView);
        // initializeAdvance is called after binding in either branch, so subclasses can use their
        // bound views there.
        if (getLayoutResource().length < 2) {
            initializeAdvance(savedInstanceState);
        } else {
            initializeAdvance(savedInstanceState);
        }
        return rootView;
    }

    /**
     * 当Activity中的onCreate方法执行后调用
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();
        // Resets the visibility state so the next onCreate starts with the first-visible event
        // pending.
        initVariable();
    }

    protected void finish() {
        getActivity().finish();
    }

    public void gotoActivity(Class<?> clz) {
        Intent intent = new Intent(activity, clz);
        startActivity(intent);
    }

    /**
     * 跳转到新的Activity并清空历史记录
     *
     * @param clz
     */
    public void gotoActivityWithClearStack(Class<?> clz) {
        Intent intent = new Intent(activity, clz);
        // NEW_TASK together with CLEAR_TASK makes the target the only activity in a fresh task, so
        // Back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void gotoActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(activity, clz);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void gotoActivityForResult(Class<?> clz, int requestCode) {
        Intent intent = new Intent(activity, clz);
        startActivityForResult(intent, requestCode);
    }

    public void gotoActivityForResult(Class<?> clz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }


    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            // getCurrentFocus returns null when no view has focus; the exception that follows is
            // caught, so the call then does nothing.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Empty hook; override it to run work once, the first time the fragment becomes visible with a
     * view.
     */
    protected void onFragmentFirstVisible() {

    }

protected void showToast(final String msg){
    // Posts to the UI thread so that callers on threadPool workers can show a toast.
    activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
        }
    });
}
    /**
     * Empty hook; override it to react to each show (true) and each hide (false).
     */
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    protected abstract int[] getLayoutResource();

    protected abstract void initializeAdvance(Bundle savedInstanceState);
}
