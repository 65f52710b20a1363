/*
 * Lets the user learn key presses for seven playback, volume and source functions, shows which
 * ones are learned, and saves, discards or deletes the learned set. Every
 * JNAEffectRespCurv.INSTANCE call runs on mThreadPoolUtils and hands its result back through
 * runOnUiThread, where refreshUI repaints one function's button from a tSwcElem and records in
 * configIfSave whether that function is unsaved. A function button starts learning through
 * learnKey, and the outcome arrives later as an NDSP_REPORT_SWC event on refreshData, which stops
 * the learning timer, closes the learning dialog and shows a tip or a conflict choice.
 * currentFunc, the alertDialog field and the timer field are shared between those two steps, so
 * learnKey must set them before the report comes in. Save, delete and leaving with unsaved entries
 * each go through a confirmation dialog that ends in ndsp_swc_set.
 */
package com.sz.ndspaef;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sz.ndspaef.base.BaseActivity;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.effect.JNAEffectRespCurv;
import com.sz.ndspaef.effect.eSWC_FUNC;
import com.sz.ndspaef.effect.eSWC_FUNC_STAT;
import com.sz.ndspaef.effect.eSWC_KEY_PRESS_TYPE;
import com.sz.ndspaef.effect.eSWC_SET_FLAG;
import com.sz.ndspaef.effect.eSWC_STUDY_RET;
import com.sz.ndspaef.effect.tSWC;
import com.sz.ndspaef.effect.tSwcElem;
import com.sz.ndspaef.effect.tSwcFuncResult;
import com.sz.ndspaef.uitls.LLog;
import com.sz.ndspaef.uitls.StringUtil;
import com.sz.ndspaef.uitls.ThreadPoolUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SWCActivity extends BaseActivity implements View.OnClickListener {
    public Button mBtnBack;
    public TextView mTvTitle;
    public TextView mTvModel;

    private ImageButton mBtnPlayPause;
    private ImageButton mBtnPrevious;
    private ImageButton mBtnNext;
    private ImageButton mBtnMute;
    private ImageButton mBtnVolumeAdd;
    private ImageButton mBtnVolumeSub;
    private ImageButton mBtnChange;

    /**
     * Holds only the learning dialog built by learnKey; the other dialogs use local variables of
     * the same name, so dismissDialog and the learning timer never touch them.
     */
    private AlertDialog alertDialog;

    /**
     * In seconds: it sets the local dismiss timer and is also passed as the time argument of
     * ndsp_swc_setFunc, so changing it changes both.
     */
    private int defaultLearnTime = 15;
    /**
     * Timer that closes the learning dialog; timer1 closes the tip dialog, and the two are started
     * and cancelled independently.
     */
    private Timer timer;
    private Timer timer1;
    /**
     * Function being learned, compared against the cur_func of the next report; learnKey is its
     * only writer.
     */
    private int currentFunc;
    private AlertDialog alertDialogTip;
    private TextView tvTips;
    private LinearLayout llProgress;
    private LinearLayout llTip;
    private ThreadPoolUtils mThreadPoolUtils;

    /**
     * One entry per function index, true when the last state read for that function was
     * SWC_FUNC_UNSAVE; any true entry makes leaving ask whether to save.
     */
    private boolean[] configIfSave;


    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.activity_swc};
    }

    @Override
    protected void initBaseView(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; until then refreshData receives every posted
        // MsgEvent on the main thread.
        EventBus.getDefault().register(this);

        mThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);

        // refreshUI indexes this array by tSwcElem.func, so every function value reported must be
        // below SWC_FUNC_MAX or that lookup throws.
        configIfSave = new boolean[eSWC_FUNC.SWC_FUNC_MAX];

        mBtnBack = findViewById(R.id.btn_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTvModel = findViewById(R.id.tv_model);
        mBtnPlayPause = findViewById(R.id.btn_play_pause);
        mBtnPrevious = findViewById(R.id.btn_previous);
        mBtnNext = findViewById(R.id.btn_next);
        mBtnMute = findViewById(R.id.btn_mute);
        mBtnVolumeAdd = findViewById(R.id.btn_volume_add);
        mBtnVolumeSub = findViewById(R.id.btn_volume_sub);
        mBtnChange = findViewById(R.id.btn_change);

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnChange.setOnClickListener(this);
        mBtnVolumeSub.setOnClickListener(this);
        mBtnVolumeAdd.setOnClickListener(this);
        mBtnMute.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mBtnPrevious.setOnClickListener(this);
        mBtnPlayPause.setOnClickListener(this);

        // Runs after all listeners are set, so the icons are repainted from the device state
        // shortly after the screen opens.
        getAll();
    }

    /**
     * 获取方控所有常规数据
     */
    private void getAll() {
        mThreadPoolUtils.execute(() -> {
            // Sends the restore flag before reading, so the read and the icons reflect the state
            // after that call; its return value is not checked.
            JNAEffectRespCurv.INSTANCE.
                    ndsp_swc_set(eSWC_SET_FLAG.SWC_FLAG_RESTORE);

            tSWC.ByReference stSwc_data = new tSWC.ByReference();
            int ret = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_all(stSwc_data);
            int msg = StringUtil.handlerJNA("ndsp_swc_get_all", ret);

            // On failure no icon is repainted and configIfSave stays all false, so leaving will
            // not prompt.
            if (ret == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < stSwc_data.elem.length; i++) {
                            tSwcElem tSwcElem = stSwc_data.elem[i];
                            refreshUI(tSwcElem);
                        }
                    }
                });

            } else {
                runOnUiThread(() -> showToast(activity.getString(msg)));
            }

            // Logged whether or not the read succeeded.
            LLog.e("swc", JSONObject.toJSONString(stSwc_data));
        });
    }

    /**
     * Maps one function's state to its button icon; for example PLAY with status LOCK and press
     * type SEC_KEY_LONG gets play_pause_l, PLAY with status UNSAVE and any other press type gets
     * play_pause_s, and any other status gets play_pause.
     */
    private void refreshUI(tSwcElem tSwcElem) {
        int func_status = tSwcElem.func_status;
        int key_presstype = tSwcElem.key_presstype;

        // Recomputed on every call, so a function that was unsaved and is later read as locked or
        // cleared stops blocking a silent exit.
        if (func_status == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE) {
            configIfSave[tSwcElem.func] = true;
        } else {
            configIfSave[tSwcElem.func] = false;
        }

        // A function value without a case here still updates configIfSave but changes no button.
        switch (tSwcElem.func) {
            case eSWC_FUNC.SWC_FUNC_PLAY:
                if (func_status == eSWC_FUNC_STAT.SWC_FUNC_LOCK || func_status == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE) {
                    if (key_presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnPlayPause.setBackgroundResource(R.drawable.play_pause_l);
                    } else {
                        mBtnPlayPause.setBackgroundResource(R.drawable.play_pause_s);
                    }
                } else {
                    //未学习
                    mBtnPlayPause.setBackgroundResource(R.drawable.play_pause);
                }
                break;
            case eSWC_FUNC.SWC_FUNC_PRE:
                if (func_status == eSWC_FUNC_STAT.SWC_FUNC_LOCK || func_status == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE) {
                    if (key_presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnPrevious.setBackgroundResource(R.drawable.previous_l);
                    } else {
                        mBtnPrevious.setBackgroundResource(R.drawable.previous_s);
                    }
                } else {
                    //未学习
                    mBtnPrevious.setBackgroundResource(R.drawable.previous);
                }
                break;
            case eSWC_FUNC.SWC_FUNC_NEXT:
                if (func_status == eSWC_FUNC_STAT.SWC_FUNC_LOCK || func_status == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE) {
                    if (key_presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnNext.setBackgroundResource(R.drawable.next_l);
                    } else {
                        mBtnNext.setBackgroundResource(R.drawable.next_s);
                    }
                } else {
                    //未学习
                    mBtnNext.setBackgroundResource(R.drawable.next);
                }
                break;
            case eSWC_FUNC.SWC_FUNC_MainVOL_UP:
                if (func_status == eSWC_FUNC_STAT.SWC_FUNC_LOCK || func_status == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE) {
                    if (key_presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnVolumeAdd.setBackgroundResource(R.drawable.volume_add_l);
                    } else {
                        mBtnVolumeAdd.setBackgroundResource(R.drawable.volume_add_s);
                    }
                } else {
                    //未学习
                    mBtnVolumeAdd.setBackgroundResource(R.drawable.volume_add);
                }
                break;
            case eSWC_FUNC.SWC_FUNC_MainVOL_DOWN:
                if (func_status == eSWC_FUNC_STAT.SWC_FUNC_LOCK || func_status == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE) {
                    if (key_presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnVolumeSub.setBackgroundResource(R.drawable.volume_sub_l);
                    } else {
                        mBtnVolumeSub.setBackgroundResource(R.drawable.volume_sub_s);
                    }
                } else {
                    //未学习
                    mBtnVolumeSub.setBackgroundResource(R.drawable.volume_sub);
                }
                break;
            case eSWC_FUNC.SWC_FUNC_MainVOL_MUTE:
                if (func_status == eSWC_FUNC_STAT.SWC_FUNC_LOCK || func_status == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE) {
                    if (key_presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnMute.setBackgroundResource(R.drawable.mute_l);
                    } else {
                        mBtnMute.setBackgroundResource(R.drawable.mute_s);
                    }
                } else {
                    //未学习
                    mBtnMute.setBackgroundResource(R.drawable.mute);
                }
                break;
            case eSWC_FUNC.SWC_FUNC_SRC:
                if (func_status == eSWC_FUNC_STAT.SWC_FUNC_LOCK || func_status == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE) {
                    if (key_presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnChange.setBackgroundResource(R.drawable.change_l);
                    } else {
                        mBtnChange.setBackgroundResource(R.drawable.change_s);
                    }
                } else {
                    //未学习
                    mBtnChange.setBackgroundResource(R.drawable.change);
                }
                break;

        }
    }

    /**
     * Only NDSP_REPORT_SWC is handled; every other event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent msgEvent) {
        int eventType = msgEvent.getType();
        JSONObject result = msgEvent.getData();
        switch (eventType) {
            case MsgType.NDSP_REPORT_SWC:

                // The report carries the tSwcFuncResult as a JSON string under the "result" key,
                // so it is parsed a second time here.
                tSwcFuncResult.ByReference tSwcFuncResult = JSONObject.parseObject(result.getString("result"),
                        tSwcFuncResult.ByReference.class);

                // Stopped before any branch; for a result code other than the three below this
                // leaves the learning dialog open until its cancel button is used.
                stopTimer();

                switch (tSwcFuncResult.result) {
                    case eSWC_STUDY_RET.SWC_OK:
                        int cur_fun = tSwcFuncResult.cur_func;
                        // A mismatch is only logged and the button is not refreshed, but the
                        // dialog is still closed and the success tip still shown.
                        if (currentFunc != cur_fun) {
                            //错误
                            LLog.e("NDSP_REPORT_SWC", "cur_fun 不一致" + currentFunc);
                        } else {
                            // Reads just this one function instead of reloading all of them.
                            getCurrentFuncState(cur_fun);
                        }
                        dismissDialog();

                        showTips(R.string.learn_succeed);
                        break;
                    case eSWC_STUDY_RET.SWC_FUNC_CONFLICT:
                        //按键冲突
                        dismissDialog();
                        showConflict(tSwcFuncResult);
                        break;
                    case eSWC_STUDY_RET.SWC_READ_FAILED:
                        //失败
                        dismissDialog();
                        showTips(R.string.learn_failed);
                        break;
                }
                break;
        }
    }

    /**
     * Neither choice keeps both keys: the positive button clears conflict_func and the negative
     * one clears cur_func, and either way clearKey reloads every icon; the dialog cannot be
     * cancelled, so one choice must be made.
     */
    private void showConflict(com.sz.ndspaef.effect.tSwcFuncResult tSwcFuncResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //获取布局
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message_title);
        Button msg_yes = dialogView.findViewById(R.id.btn_msg_yes);
        Button msg_no = dialogView.findViewById(R.id.btn_msg_no);
        tvMessage.setText(activity.getString(R.string.conflict_alert));
        //设置布局
        builder.setView(dialogView);
        // 设置标题
        builder.setTitle("");
        // 创建AlertDialog对象
        AlertDialog alertDialog = builder.create();
        msg_yes.setText(activity.getString(R.string.replace));
        msg_yes.setOnClickListener(v -> {
            clearKey(tSwcFuncResult.conflict_func);
            alertDialog.dismiss();
        });

        msg_no.setOnClickListener(v -> {
            clearKey(tSwcFuncResult.cur_func);
            alertDialog.dismiss();
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹框的宽度为320dp
    }


    /**
     * 获取指定功能的当前状态
     */
    private void getCurrentFuncState(int cur_fun) {
        // Reads one function on a worker thread and repaints only its button, which also updates
        // its configIfSave entry.
        mThreadPoolUtils.execute(() -> {

            tSwcElem.ByReference stSwc_elem = new tSwcElem.ByReference();
            int ret = JNAEffectRespCurv.INSTANCE.
                    ndsp_swc_getFunc(cur_fun, stSwc_elem);
            int msg = StringUtil.handlerJNA("ndsp_swc_getFunc", ret);

            if (ret != 0) {
                runOnUiThread(() -> showToast(activity.getString(msg)));
            } else {
                LLog.e("elem", JSONObject.toJSONString(stSwc_elem));
                runOnUiThread(() -> refreshUI(stSwc_elem));
            }

        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // With nothing unsaved the screen closes at once; otherwise showAlert decides between
            // saving and discarding.
            if (checkConfig()) {
                showAlert();
            } else {
                finish();
            }
        } else if (id == R.id.btn_play_pause) {
            // Each function button starts a learning session for its own function value.
            learnKey(eSWC_FUNC.SWC_FUNC_PLAY);
        } else if (id == R.id.btn_previous) {
            learnKey(eSWC_FUNC.SWC_FUNC_PRE);
        } else if (id == R.id.btn_next) {
            learnKey(eSWC_FUNC.SWC_FUNC_NEXT);
        } else if (id == R.id.btn_mute) {
            learnKey(eSWC_FUNC.SWC_FUNC_MainVOL_MUTE);
        } else if (id == R.id.btn_volume_add) {
            learnKey(eSWC_FUNC.SWC_FUNC_MainVOL_UP);
        } else if (id == R.id.btn_volume_sub) {
            learnKey(eSWC_FUNC.SWC_FUNC_MainVOL_DOWN);
        } else if (id == R.id.btn_change) {
            learnKey(eSWC_FUNC.SWC_FUNC_SRC);
        } else if (id == R.id.btn_save) {
            saveAlert();
        } else if (id == R.id.btn_delete) {
            deleteAlert();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the on-screen back button, so the system back key cannot skip the unsaved
        // prompt.
        if (checkConfig()) {
            showAlert();
        } else {
            finish();
        }
    }

    /**
     * Returns true on the first unsaved entry; an all-false array returns false.
     */
    private boolean checkConfig() {
        for (int i = 0; i < configIfSave.length; i++) {
            if (configIfSave[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 学习未保存
     */
    private void showAlert() {
        // Both buttons close the screen only after ndsp_swc_set succeeds; on failure a toast
        // appears and the screen stays. This dialog keeps the default cancelable setting, so
        // cancelling it sends nothing and stays on the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //获取布局
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message_title);
        Button msg_yes = dialogView.findViewById(R.id.btn_msg_yes);
        Button msg_no = dialogView.findViewById(R.id.btn_msg_no);
        tvMessage.setText(activity.getString(R.string.learning_config_not_save));
        msg_no.setText(activity.getString(R.string.leave));
        msg_yes.setText(activity.getString(R.string.save_learning));
        //设置布局
        builder.setView(dialogView);
        // 设置标题
        builder.setTitle("");
        // 创建AlertDialog对象
        AlertDialog alertDialog = builder.create();
        // The dialog is dismissed right away while the save runs on a worker thread.
        msg_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndsp_swc_set(eSWC_SET_FLAG.SWC_FLAG_SAVE);
                alertDialog.dismiss();
            }
        });

        msg_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndsp_swc_set(eSWC_SET_FLAG.SWC_FLAG_RESTORE);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹框的宽度为320dp
    }


    /**
     * With SWC_FLAG_STUDY the learning outcome arrives later through refreshData, not here; this
     * method only reports a failed call or, when isNeedRefresh is set, reloads every function
     * afterwards.
     */
    private void ndsp_swc_setFunc(int func, int run_state, int time, boolean isNeedRefresh) {
        mThreadPoolUtils.execute(() -> {

            int ret1 = JNAEffectRespCurv.INSTANCE.
                    ndsp_swc_setFunc(func, run_state, time);

            int msg = StringUtil.handlerJNA("ndsp_swc_setFunc", ret1);
            if (ret1 != 0) {
                // A failed call also closes the learning dialog, since no report is expected for
                // that attempt.
                dismissDialog();
                runOnUiThread(() -> showToast(activity.getString(msg)));
            } else {
                // The reload runs on the same worker thread right after the set call, so it reads
                // the state the set produced.
                if (isNeedRefresh) {
                    tSWC.ByReference stSwc_data = new tSWC.ByReference();
                    int ret = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_all(stSwc_data);
                    int msg1 = StringUtil.handlerJNA("ndsp_swc_get_all", ret);
                    if (ret == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < stSwc_data.elem.length; i++) {
                                    tSwcElem tSwcElem = stSwc_data.elem[i];
                                    refreshUI(tSwcElem);
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(activity.getString(msg1));
                            }
                        });
                    }

                    LLog.e("swc", JSONObject.toJSONString(stSwc_data));

                }
            }
        });
    }

    /**
     * Leaves the icons as they are. Only clearKey reloads all functions afterwards.
     */
    private void cancelLearnKey(int func) {
        // Sent with time 0; the learning dialog is closed by its own button, not by this call.
        ndsp_swc_setFunc(func, eSWC_SET_FLAG.SWC_FLAG_CLEAR, 0, false);
    }

    private void clearKey(int func) {
        // Used for both conflict choices so all icons and configIfSave match the device after one
        // key is dropped.
        ndsp_swc_setFunc(func, eSWC_SET_FLAG.SWC_FLAG_CLEAR, 0, true);
    }

    /**
     * Does nothing before the first learnKey or when the dialog is already closed, so the report
     * handler, the timer and a failed set call can all call it.
     */
    private void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Same null and showing checks as dismissDialog, applied to the tip dialog.
     */
    private void dismissTipDialog() {
        if (alertDialogTip != null && alertDialogTip.isShowing()) {
            alertDialogTip.dismiss();
        }
    }

    /**
     * Each call replaces alertDialogTip and restarts timer1, so only the newest tip is closed
     * automatically.
     */
    private void showTips(int tips) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //获取布局
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_tip, null);
        TextView tvMessage = dialogView.findViewById(R.id.tv_msg);
        Button msg_yes = dialogView.findViewById(R.id.btn_msg_yes);

        tvMessage.setText(activity.getString(tips));
        //设置布局
        builder.setView(dialogView);
        // 设置标题
        builder.setTitle("");
        // 创建AlertDialog对象
        alertDialogTip = builder.create();
        msg_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogTip.dismiss();
            }
        });

        alertDialogTip.show();
        Window window = alertDialogTip.getWindow();
        window.setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹框的宽度为320dp
        //2秒关闭
        startTipTimer(2);
    }


    /**
     * Order matters: currentFunc and the alertDialog field are set before the request is sent, so
     * a report that arrives quickly finds both ready.
     */
    private void learnKey(int func) {
        this.currentFunc = func;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //获取布局
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_swc, null);
        Button msg_no = dialogView.findViewById(R.id.btn_msg_no);
        //设置布局
        builder.setView(dialogView);
        // 设置标题
        builder.setTitle("");
        // 创建AlertDialog对象
        alertDialog = builder.create();

        msg_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the currentFunc field, which still holds this dialog's function because
                // learnKey is the only writer and this dialog cannot be cancelled.
                cancelLearnKey(currentFunc);
                alertDialog.dismiss();
            }
        });

        // Blocking outside touches and the back key leaves the cancel button, the report or the
        // timer as the only ways to close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹框的宽度为320dp
        //15秒关闭
        startTimer(defaultLearnTime);
        // The dialog and timer are started before the request, so a failed call can close the
        // dialog through dismissDialog.
        ndsp_swc_setFunc(func, eSWC_SET_FLAG.SWC_FLAG_STUDY, defaultLearnTime, false);
    }

    /**
     * Time is in seconds: showTips passes 2, so the tip closes after 1000 * 2 = 2000 ms; any
     * earlier tip timer is cancelled first.
     */
    private void startTipTimer(long time) {
        if (timer1 != null) {
            timer1.purge();
            timer1.cancel();
        }
        timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissTipDialog();
            }
        }, 1000 * time);
    }

    /**
     * Time is in seconds: learnKey passes 15, so the learning dialog closes after 1000 * 15 =
     * 15000 ms; stopTimer first ensures only one dismiss is pending.
     */
    private void startTimer(long time) {
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, 1000 * time);
    }

    /**
     * Leaves the field set; cancelling an already cancelled Timer has no effect, so repeated calls
     * are harmless.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
    }

    /**
     * On success, SWC_FLAG_SAVE and SWC_FLAG_RESTORE close the screen, SWC_FLAG_DEL reloads every
     * function, and any other flag does nothing further; on failure only a toast is shown.
     */
    private void ndsp_swc_set(int opt) {
        mThreadPoolUtils.execute(() -> {
            int ret = JNAEffectRespCurv.INSTANCE.
                    ndsp_swc_set(opt);
            int msg = StringUtil.handlerJNA("ndsp_swc_set", ret);
            if (ret != 0) {
                runOnUiThread(() -> showToast(activity.getString(msg)));
            } else {
                if (opt == eSWC_SET_FLAG.SWC_FLAG_SAVE) {
                    //关闭当前页面
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else if (opt == eSWC_SET_FLAG.SWC_FLAG_RESTORE) {
                    //关闭当前页面
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else if (opt == eSWC_SET_FLAG.SWC_FLAG_DEL) {
                    // Reloading after delete repaints the icons and resets configIfSave from the
                    // device state.
                    tSWC.ByReference stSwc_data = new tSWC.ByReference();
                    int ret1 = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_all(stSwc_data);
                    int msg1 = StringUtil.handlerJNA("ndsp_swc_get_all", ret1);

                    if (ret1 == 0) {
                        runOnUiThread(() -> {
                            for (int i = 0; i < stSwc_data.elem.length; i++) {
                                tSwcElem tSwcElem = stSwc_data.elem[i];
                                refreshUI(tSwcElem);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(activity.getString(msg1));
                            }
                        });
                    }
                    LLog.e("swc", JSONObject.toJSONString(stSwc_data));
                }
            }
        });
    }


    /**
     * Only the positive button sends the delete; the screen stays open and its icons are reloaded
     * afterwards.
     */
    private void deleteAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //获取布局
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message_title);
        Button msg_yes = dialogView.findViewById(R.id.btn_msg_yes);
        Button msg_no = dialogView.findViewById(R.id.btn_msg_no);
        tvMessage.setText(activity.getString(R.string.delete_learning));
        //设置布局
        builder.setView(dialogView);
        // 设置标题
        builder.setTitle("");
        // 创建AlertDialog对象
        AlertDialog alertDialog = builder.create();
        msg_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndsp_swc_set(eSWC_SET_FLAG.SWC_FLAG_DEL);
                alertDialog.dismiss();
            }
        });

        msg_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹框的宽度为320dp
    }


    /**
     * Unlike the unsaved prompt, the negative button here just closes the dialog and stays on the
     * screen.
     */
    private void saveAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //获取布局
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message_title);
        Button msg_yes = dialogView.findViewById(R.id.btn_msg_yes);
        Button msg_no = dialogView.findViewById(R.id.btn_msg_no);
        tvMessage.setText(activity.getString(R.string.save_learning));
        //设置布局
        builder.setView(dialogView);
        // 设置标题
        builder.setTitle("");
        // 创建AlertDialog对象
        AlertDialog alertDialog = builder.create();
        msg_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndsp_swc_set(eSWC_SET_FLAG.SWC_FLAG_SAVE);
                alertDialog.dismiss();
            }
        });

        msg_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹框的宽度为320dp
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops refreshData from being called for this closed screen.
        EventBus.getDefault().unregister(this);
        // A pending timed dismiss would otherwise run on the dialogs of the closed screen.
        stopTimer();
        // The tip timer is cancelled as well so its pending dismiss does not run after the screen
        // is gone.
        if (timer1 != null) {
            timer1.cancel();
        }
    }
}
