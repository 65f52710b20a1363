/*
 * Lets the user set up, save or delete a key assignment for each of seven button functions through
 * a native library reached via JNAEffectRespCurv.INSTANCE. Every native call runs on the thread
 * pool, and view changes go back to the main thread through runOnUiThread. At start the activity
 * sends a restore request, reads all elements and paints each button from its status and press
 * type, while configIfSave records which functions are still unsaved. Tapping a function button
 * opens a waiting dialog, arms a 15-second dismiss timer and sends a study request. The outcome
 * arrives later as a MsgEvent, which stops the timer and shows a tip, a conflict prompt or a
 * refreshed button. Save, delete and leaving with unsaved entries each go through a confirmation
 * dialog that sends a save, restore or delete flag.
 */
package com.sz.ndspaef;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class WifiActivity extends BaseActivity implements View.OnClickListener {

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
    private ThreadPoolUtils mThreadPoolUtils;
    /**
     * Auto-dismiss timer for the learning dialog. startTimer arms it and stopTimer cancels it,
     * either when a result event arrives or when the activity is destroyed.
     */
    private Timer timer;
    /**
     * Indexed by element func and sized SWC_FUNC_MAX. An entry is true only while refreshUI last
     * saw that function in SWC_FUNC_UNSAVE status, and checkConfig reads the array to decide
     * whether leaving needs a prompt.
     */
    private boolean[] configIfSave;
    private LinearLayout llProgress;
    private LinearLayout llTip;
    private TextView tvTips;

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.activity_swc};
    }

    @Override
    protected void initBaseView(Bundle savedInstanceState) {
        // Registration comes first so that refreshData can receive study results. onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        // All native calls below run on this pool, so the main thread never blocks on the library.
        mThreadPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.Type.CachedThread, 20);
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
        View btnSave = findViewById(R.id.btn_save);
        View btnDelete = findViewById(R.id.btn_delete);
        btnSave.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnChange.setOnClickListener(this);
        mBtnVolumeSub.setOnClickListener(this);
        mBtnVolumeAdd.setOnClickListener(this);
        mBtnMute.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mBtnPrevious.setOnClickListener(this);
        mBtnPlayPause.setOnClickListener(this);
        // Runs last, after every button field is assigned, because refreshUI writes to those
        // fields when the read completes.
        getAll();
    }

    /**
     * Loads the whole table on a worker thread. On success each element is painted through
     * refreshUI on the main thread. On failure, handlerJNA's return value is used as a string
     * resource id for a toast.
     */
    private void getAll() {
        mThreadPoolUtils.execute(() -> {
            // The restore request runs before the read on the same worker, so the read that
            // follows happens after it.
            JNAEffectRespCurv.INSTANCE.ndsp_swc_set(eSWC_SET_FLAG.SWC_FLAG_RESTORE);
            tSWC.ByReference mRef = new tSWC.ByReference();
            int result = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_all(mRef);
            int msg1 = StringUtil.handlerJNA("ndsp_swc_get_all", result);
            if (result == 0) {
                // mRef is filled on the worker, but its elements are applied to views only on the
                // main thread.
                runOnUiThread(() -> {
                    for (int i = 0; i < mRef.elem.length; i++) {
                        final tSwcElem elem = mRef.elem[i];
                        refreshUI(elem);
                    }
                });
            } else {
                runOnUiThread(() -> showToast(activity.getString(msg1)));
            }
            // The struct is logged as JSON whether or not the read succeeded.
            LLog.e("swc", JSONObject.toJSONString(mRef));
        });
    }

    /**
     * Maps one element onto its button's background and records its unsaved flag. elem.func must
     * lie in 0..SWC_FUNC_MAX-1, or the array write throws before the switch. A func outside the
     * seven cases only updates configIfSave.
     */
    private void refreshUI(tSwcElem elem) {
        int funcStatus = elem.func_status;
        int presstype = elem.key_presstype;
        // Only UNSAVE marks the entry as pending. LOCK still selects the short or long drawable
        // below but leaves the flag false, so for LOCK with SEC_KEY_LONG the play button shows
        // play_pause_l and checkConfig ignores it.
        if (funcStatus == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE) {
            configIfSave[elem.func] = true;
        } else {
            configIfSave[elem.func] = false;
        }
        switch (elem.func) {
            //0 Play/Pause；1 Prev；2 Next；3 V+；4 V-；5 Mute；6 MODE
            case eSWC_FUNC.SWC_FUNC_PLAY:
                // For UNSAVE or LOCK, SEC_KEY_LONG selects the _l drawable and any other press
                // type selects _s. Every other status shows the plain icon. The six cases below
                // repeat this pattern for their own buttons.
                if (funcStatus == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE || funcStatus == eSWC_FUNC_STAT.SWC_FUNC_LOCK) {
                    if (presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnPlayPause.setBackgroundResource(R.drawable.play_pause_l);//播放/暂停长按
                    } else {
                        mBtnPlayPause.setBackgroundResource(R.drawable.play_pause_s);//播放/暂停短按
                    }
                } else {
                    mBtnPlayPause.setBackgroundResource(R.drawable.play_pause);//播放/暂停
                }
                break;
            case eSWC_FUNC.SWC_FUNC_PRE:
                if (funcStatus == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE || funcStatus == eSWC_FUNC_STAT.SWC_FUNC_LOCK) {
                    if (presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnPrevious.setBackgroundResource(R.drawable.previous_l);//上一首长按
                    } else {
                        mBtnPrevious.setBackgroundResource(R.drawable.previous_s);//上一首短按
                    }
                } else {
                    mBtnPrevious.setBackgroundResource(R.drawable.previous);
                }
                break;
            case eSWC_FUNC.SWC_FUNC_NEXT:
                if (funcStatus == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE || funcStatus == eSWC_FUNC_STAT.SWC_FUNC_LOCK) {
                    if (presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnNext.setBackgroundResource(R.drawable.next_l);//下一首长按
                    } else {
                        mBtnNext.setBackgroundResource(R.drawable.next_s);//下一首短按
                    }
                } else {
                    mBtnNext.setBackgroundResource(R.drawable.next);
                }
                break;
            case eSWC_FUNC.SWC_FUNC_MainVOL_UP:
                if (funcStatus == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE || funcStatus == eSWC_FUNC_STAT.SWC_FUNC_LOCK) {
                    if (presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnVolumeAdd.setBackgroundResource(R.drawable.volume_add_l);//音量+长按
                    } else {
                        mBtnVolumeAdd.setBackgroundResource(R.drawable.volume_add_s);//音量+短按
                    }
                } else {
                    mBtnVolumeAdd.setBackgroundResource(R.drawable.volume_add);//音量+
                }
                break;
            case eSWC_FUNC.SWC_FUNC_MainVOL_DOWN:
                if (funcStatus == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE || funcStatus == eSWC_FUNC_STAT.SWC_FUNC_LOCK) {
                    if (presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnVolumeSub.setBackgroundResource(R.drawable.volume_sub_l);//音量-长按
                    } else {
                        mBtnVolumeSub.setBackgroundResource(R.drawable.volume_sub_s);//音量-短按
                    }
                } else {
                    mBtnVolumeSub.setBackgroundResource(R.drawable.volume_sub);//音量-
                }
                break;
            case eSWC_FUNC.SWC_FUNC_MainVOL_MUTE:
                if (funcStatus == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE || funcStatus == eSWC_FUNC_STAT.SWC_FUNC_LOCK) {
                    if (presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnMute.setBackgroundResource(R.drawable.mute_l);//静音键长按
                    } else {
                        mBtnMute.setBackgroundResource(R.drawable.mute_s);//静音键短按
                    }
                } else {
                    mBtnMute.setBackgroundResource(R.drawable.mute);//静音键
                }
                break;
            case eSWC_FUNC.SWC_FUNC_SRC:
                if (funcStatus == eSWC_FUNC_STAT.SWC_FUNC_UNSAVE || funcStatus == eSWC_FUNC_STAT.SWC_FUNC_LOCK) {
                    if (presstype == eSWC_KEY_PRESS_TYPE.SEC_KEY_LONG) {
                        mBtnChange.setBackgroundResource(R.drawable.change_l);//模式长按
                    } else {
                        mBtnChange.setBackgroundResource(R.drawable.change_s);//模式短按
                    }
                } else {
                    mBtnChange.setBackgroundResource(R.drawable.change);//模式
                }
                break;
        }
    }

    /**
     * Receives device reports on the main thread through EventBus. Only NDSP_REPORT_SWC is
     * handled, and its "result" string is parsed into a tSwcFuncResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(MsgEvent msgEvent) {
        int type = msgEvent.getType();
        JSONObject jsonObject = msgEvent.getData();
        if (type == MsgType.NDSP_REPORT_SWC) {
            tSwcFuncResult.ByReference ref = JSONObject.parseObject(jsonObject.getString("result"), tSwcFuncResult.ByReference.class);

            // Any report stops the pending 15-second dismiss, so the branches below decide how the
            // waiting dialog closes.
            stopTimer();
            switch (ref.result) {
                case eSWC_STUDY_RET.SWC_READ_FAILED:
                    dismissDialog();
                    showTips(R.string.learn_failed);
                    break;
                case eSWC_STUDY_RET.SWC_FUNC_CONFLICT:
                    dismissDialog();
                    // The waiting dialog is closed first, so the conflict prompt is the only
                    // dialog left on screen.
                    showConflict(ref);
                    break;
                case eSWC_STUDY_RET.SWC_OK:
                    // cur_func is checked against currentFunc, which learnKey set. On a mismatch
                    // nothing is reread, but the success tip still shows.
                    int cur_func = ref.cur_func;
                    //验证func 是否一致
                    if (currentFunc != cur_func) {
                        LLog.e("NDSP_REPORT_SWC", "cur_fun 不一致" + currentFunc);
                    } else {
                        // Rereads just this one function instead of the whole table and repaints
                        // its button when the read returns.
                        getCurrentFuncState(cur_func);
                    }
                    dismissDialog();
                    showTips(R.string.learn_succeed);
                    break;
            }
        }
    }

    /**
     * Asks which of two functions keeps the key. Replace clears conflict_func, the other function
     * holding it. Cancel clears cur_func, the one just learned. Both paths go through clearKey,
     * which rereads the whole table afterwards. The dialog cannot be dismissed by back or an
     * outside touch, so the user must pick one.
     */
    private void showConflict(final tSwcFuncResult ref) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate1 = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView tvTips = inflate1.findViewById(R.id.tv_message_title);
        Button btnOK = inflate1.findViewById(R.id.btn_msg_yes);
        Button btnCancel = inflate1.findViewById(R.id.btn_msg_no);
        tvTips.setText(activity.getString(R.string.conflict_alert));
        builder.setView(inflate1);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        btnOK.setText(activity.getString(R.string.replace));
        btnOK.setOnClickListener(v -> {
            clearKey(ref.conflict_func);
            alertDialog.dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            clearKey(ref.cur_func);
            alertDialog.dismiss();
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        // Sets the width to 320 dp after show(), so the size applied when the dialog is shown does
        // not replace it.
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reads a single function's element on a worker thread, then either repaints its button or
     * shows the mapped error toast.
     */
    private void getCurrentFuncState(final int cur_func) {
        mThreadPoolUtils.execute(() -> {
            tSwcElem.ByReference ref = new tSwcElem.ByReference();
            int result = JNAEffectRespCurv.INSTANCE.ndsp_swc_getFunc(cur_func, ref);
            int msg1 = StringUtil.handlerJNA("ndsp_swc_getFunc", result);
            if (result != 0) {
                runOnUiThread(() -> showToast(activity.getString(msg1)));
            } else {
                LLog.e("elem", JSONObject.toJSONString(ref));
                runOnUiThread(() -> refreshUI(ref));
            }
        });
    }

    /**
     * Function whose learning is in progress. learnKey writes it, refreshData compares it with the
     * reported cur_func, and the cancel button of the learning dialog clears it.
     */
    private int currentFunc;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back takes the same path as onBackPressed: it prompts only when some function is
        // unsaved, and otherwise closes at once.
        if (id == R.id.btn_back) {
            boolean b = checkConfig();
            if (b) {
                showAlert();
            } else {
                finish();
            }
        } else if (id == R.id.btn_play_pause) {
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
        boolean b = checkConfig();
        if (b) {
            showAlert();
        } else {
            finish();
        }
    }

    /**
     * Returns true at the first unsaved entry. If nothing is set, including before any element was
     * read, it returns false and leaving needs no prompt.
     */
    private boolean checkConfig() {
        boolean b = false;
        for (int i = 0; i < configIfSave.length; i++) {
            if (configIfSave[i]) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Offers to save or discard unsaved learning before leaving. Save sends SWC_FLAG_SAVE and
     * Leave sends SWC_FLAG_RESTORE, and ndsp_swc_set finishes the activity after either one
     * succeeds. On failure only a toast appears and the screen stays open.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate1 = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView tvTips = inflate1.findViewById(R.id.tv_message_title);
        Button btnOK = inflate1.findViewById(R.id.btn_msg_yes);
        Button btnCancel = inflate1.findViewById(R.id.btn_msg_no);
        tvTips.setText(activity.getString(R.string.learning_config_not_save));
        btnCancel.setText(activity.getString(R.string.leave));
        btnOK.setText(activity.getString(R.string.save_learning));
        builder.setView(inflate1);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndsp_swc_set(eSWC_SET_FLAG.SWC_FLAG_SAVE);
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndsp_swc_set(eSWC_SET_FLAG.SWC_FLAG_RESTORE);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sends one function request on a worker thread. A nonzero result closes the learning dialog
     * and shows the mapped toast. With refreshAll, success is followed by a full reread that
     * repaints every button, like getAll.
     */
    private void ndsp_swc_setFunc(int function, int mode, int duration, boolean refreshAll) {
        mThreadPoolUtils.execute(() -> {
            int result = JNAEffectRespCurv.INSTANCE.ndsp_swc_setFunc(function, mode, duration);
            int msg1 = StringUtil.handlerJNA("ndsp_swc_setFunc", result);
            if (result != 0) {
                dismissDialog();
                runOnUiThread(() -> showToast(activity.getString(msg1)));
            } else {
                // Study requests pass false because their outcome arrives later through
                // refreshData, not from this call.
                if (refreshAll) {
                    tSWC.ByReference mRef = new tSWC.ByReference();
                    int result1 = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_all(mRef);
                    int msg = StringUtil.handlerJNA("ndsp_swc_get_all", result1);
                    if (result1 == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                for (int i = 0; i < mRef.elem.length; i++) {
                                    final tSwcElem elem = mRef.elem[i];
                                    refreshUI(elem);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(activity.getString(msg));
                            }
                        });
                    }
                    LLog.e("swc", JSONObject.toJSONString(mRef));
                }
            }
        });
    }


    /**
     * Same request as clearKey except no reread, since cancelling learning leaves the stored keys
     * unchanged.
     */
    private void cancelLearnKey(int fun) {
        ndsp_swc_setFunc(fun, eSWC_SET_FLAG.SWC_FLAG_CLEAR, 0, false);
    }

    /**
     * Clears a function's key with duration 0 and then rereads everything, so both buttons
     * involved in a conflict show their new state.
     */
    private void clearKey(int fun) {
        ndsp_swc_setFunc(fun, eSWC_SET_FLAG.SWC_FLAG_CLEAR, 0, true);
    }

    /**
     * The waiting dialog of the current learning attempt, closed by dismissDialog. Other methods
     * declare a local alertDialog that hides this field inside them.
     */
    private AlertDialog alertDialog;
    /**
     * Latest tip dialog. showTips replaces it and timer1 closes it.
     */
    private AlertDialog alertDialogTip;
    /**
     * Auto-dismiss timer for the tip dialog, separate from timer, so a tip does not cancel the
     * learning timeout.
     */
    private Timer timer1;
    /**
     * Seconds used both as the study duration sent to the library and as the dialog timeout, 15 ×
     * 1000 = 15000 ms.
     */
    private int defaultLearnTime = 15;

    /**
     * Can be called repeatedly or before any learning dialog exists. It closes the dialog only
     * when one is showing.
     */
    private void dismissDialog() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

    private void dismissTipDialog() {
        if (alertDialogTip != null) {
            if (alertDialogTip.isShowing()) {
                alertDialogTip.dismiss();
            }
        }
    }

    /**
     * Shows a one-button message. startTipTimer(2) closes it after 2000 ms if OK was not pressed.
     */
    private void showTips(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate1 = LayoutInflater.from(activity).inflate(R.layout.dialog_tip, null);
        TextView tvTips = inflate1.findViewById(R.id.tv_msg);
        Button btnOK = inflate1.findViewById(R.id.btn_msg_yes);
        tvTips.setText(activity.getString(resId));
        builder.setView(inflate1);
        builder.setTitle("");
        alertDialogTip = builder.create();
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogTip.dismiss();
            }
        });
        alertDialogTip.show();
        alertDialogTip.getWindow().setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
        startTipTimer(2);
    }

    /**
     * The order is: record the function, show a waiting dialog that back and outside touches
     * cannot close, arm the timeout, then send the study request. The reply arrives in
     * refreshData, which stops the timer. If no reply comes, the timer closes the dialog after
     * defaultLearnTime seconds.
     */
    private void learnKey(int fun) {
        currentFunc = fun;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate1 = LayoutInflater.from(activity).inflate(R.layout.dialog_swc, null);
        Button btnCancel = inflate1.findViewById(R.id.btn_msg_no);
        builder.setView(inflate1);
        builder.setTitle("");
        alertDialog = builder.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads currentFunc when tapped, not fun, though learnKey sets both to the same
                // value.
                cancelLearnKey(currentFunc);
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
        startTimer(defaultLearnTime);
        ndsp_swc_setFunc(fun, eSWC_SET_FLAG.SWC_FLAG_STUDY, defaultLearnTime, false);
    }

    /**
     * Replaces any earlier tip timer, so only the newest tip's delay can fire. A cancelled
     * java.util.Timer cannot schedule again, so a new one is created each time.
     */
    private void startTipTimer(long dismissDialogDelay) {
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
        }, dismissDialogDelay * 1000);
    }

    /**
     * Cancels any running learning timer before creating a new one, so a second tap on a button
     * restarts the 15-second window instead of adding a timer.
     */
    private void startTimer(long dismissDialogDelay) {
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, dismissDialogDelay * 1000);
    }

    /**
     * The field stays non-null after cancel. That does no harm, because startTimer always replaces
     * it before use.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
    }

    /**
     * Sends a whole-table flag on a worker thread. After success, SAVE and RESTORE both finish the
     * activity, DEL rereads and repaints all buttons, and any other mode does nothing further. On
     * failure a toast appears and nothing else changes.
     */
    private void ndsp_swc_set(int mode) {
        mThreadPoolUtils.execute(() -> {
            int result = JNAEffectRespCurv.INSTANCE.ndsp_swc_set(mode);
            int msg1 = StringUtil.handlerJNA("ndsp_swc_set", result);
            if (result != 0) {
                runOnUiThread(() -> showToast(activity.getString(msg1)));
            } else {
                if (mode == eSWC_SET_FLAG.SWC_FLAG_SAVE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else if (mode == eSWC_SET_FLAG.SWC_FLAG_RESTORE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else if (mode == eSWC_SET_FLAG.SWC_FLAG_DEL) {
                    // Deleting can change every function, so the full table is reread rather than
                    // a single element.
                    tSWC.ByReference mRef = new tSWC.ByReference();
                    int result1 = JNAEffectRespCurv.INSTANCE.ndsp_swc_get_all(mRef);
                    int msg = StringUtil.handlerJNA("ndsp_swc_get_all", result1);
                    if (result1 == 0) {
                        runOnUiThread(() -> {
                            for (int i = 0; i < mRef.elem.length; i++) {
                                final tSwcElem elem = mRef.elem[i];
                                refreshUI(elem);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(activity.getString(msg));
                            }
                        });
                    }
                    LLog.e("swc", JSONObject.toJSONString(mRef));
                }
            }
        });
    }


    /**
     * Confirms before sending SWC_FLAG_DEL. Cancel only closes the dialog and sends nothing.
     */
    private void deleteAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate1 = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView tvTips = inflate1.findViewById(R.id.tv_message_title);
        Button btnOK = inflate1.findViewById(R.id.btn_msg_yes);
        Button btnCancel = inflate1.findViewById(R.id.btn_msg_no);
        tvTips.setText(activity.getString(R.string.delete_learning));
        builder.setView(inflate1);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndsp_swc_set(eSWC_SET_FLAG.SWC_FLAG_DEL);
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Confirms before sending SWC_FLAG_SAVE, which also closes the activity once the save
     * succeeds. Cancel only closes this dialog.
     */
    private void saveAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate1 = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        TextView tvTips = inflate1.findViewById(R.id.tv_message_title);
        Button btnOK = inflate1.findViewById(R.id.btn_msg_yes);
        Button btnCancel = inflate1.findViewById(R.id.btn_msg_no);
        tvTips.setText(activity.getString(R.string.save_learning));
        builder.setView(inflate1);
        builder.setTitle("");
        AlertDialog alertDialog = builder.create();
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ndsp_swc_set(eSWC_SET_FLAG.SWC_FLAG_SAVE);
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setLayout(StringUtil.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that later reports are not delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        // A pending timed dismiss would otherwise run on the dialogs of the closed screen.
        stopTimer();
        // The tip timer is cancelled too, since it may still hold a scheduled dismiss for a tip.
        if (timer1 != null) {
            timer1.cancel();
        }
    }
}
