/*
 * Binds each mixer channel row: the channel name, a volume text, an on/off switch, +/- step
 * buttons that repeat while held, and a tap on the volume that opens a seek-bar dialog. Each
 * control writes the new level into the MixerItem as both vol and progress, refreshes the row's
 * views, then passes the item and its adapter position to MixerFragment.updateChannel. Progress is
 * the level the controls step from. It is 0 while the channel is off and equals the stored vol
 * while the channel is on. Every bind starts a polling thread and stores it as the row view's tag,
 * so the thread from the row's previous bind stops.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.ui.fragment.MixerFragment;
import com.sz.ndspaef.bean.MixerItem;
import com.sz.ndspaef.uitls.StringUtil;

import java.util.List;

public class MixerItemAdapter extends BaseQuickAdapter<MixerItem, BaseViewHolder> {

    private MixerFragment fragment;
    private Context context;

    private int currentIndex;

    /**
     * Set to 1 by a long press on + and to 2 by a long press on -. The polling thread steps up for
     * 1 and steps down for any other value.
     */
    private int adjustType;
    private int time_press;

    public MixerItemAdapter(MixerFragment fragment,int layoutResId, List<MixerItem> data) {
        super(layoutResId, data);
        this.fragment = fragment;
        // The context is read once here and is later used to build the dialog, so the adapter has
        // to be created while the fragment is attached.
        this.context = fragment.getContext();
    }

    /**
     * Redraws every row, and the rebind also starts a fresh polling thread for each visible row.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, final MixerItem item) {
        helper.setText(R.id.tv_channel_name, item.getName());
        helper.setText(R.id.tv_vol, "" + item.getVol());

        final  ImageView image_switch = helper.getView(R.id.image_switch);
        final  ImageView image_sub = helper.getView(R.id.image_sub);
        final  ImageView image_add = helper.getView(R.id.image_add);
        final  TextView tvValue = helper.getView(R.id.tv_vol);

        tvValue.setEnabled(item.isEnable());
        image_switch.setSelected(item.isEnable());
        image_sub.setEnabled(item.isEnable());
        image_add.setEnabled(item.isEnable());
        image_sub.setImageResource(item.isEnable() ? R.drawable.selector_minus : R.drawable.ic_minus_2);
        image_add.setImageResource(item.isEnable() ? R.drawable.selector_add : R.drawable.ic_add_5);

        // When the channel is off, only progress is zeroed and vol is kept, so switching the
        // channel back on restores the old level. For example, vol 35 shows 0 while off and shows
        // 35 again when turned on.
        if (!item.isEnable()){
            tvValue.setText("0");
            item.setProgress(0);
        }else {
            item.setProgress(item.getVol());
            tvValue.setText("" + item.getVol());
        }

        // Steps down from progress rather than from vol and clamps at 0. For example, progress 1
        // gives 0, and progress 0 stays at 0.
        image_sub.setOnClickListener(v -> {
            int value = item.getProgress() - 1;
            if (value <= 0){
                value = 0;
            }
            item.setVol(value);
            item.setProgress(value);
            tvValue.setText("" + item.getVol());
            fragment.updateChannel(helper.getAdapterPosition(),item);
        });

        // Steps up from progress and clamps at 100, so 99 gives 100 and 100 stays at 100. It also
        // marks the channel on before storing the value.
        image_add.setOnClickListener(v -> {
            int value = item.getProgress() + 1;
            if (value >= 100){
                value = 100;
            }
            item.setEnable(true);
            image_switch.setSelected(item.isEnable());
            item.setProgress(value);
            item.setVol(value);
            tvValue.setText("" + item.getVol());
            fragment.updateChannel(helper.getAdapterPosition(),item);
        });

        // Toggles the channel and repeats the enable and display logic from bind time. The change
        // is reported even when only the switch state changed and vol stayed the same.
        image_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setEnable(!item.isEnable());
                image_sub.setEnabled(item.isEnable());
                image_add.setEnabled(item.isEnable());
                tvValue.setEnabled(item.isEnable());
                image_sub.setImageResource(item.isEnable() ? R.drawable.selector_minus : R.drawable.ic_minus_2);
                image_add.setImageResource(item.isEnable() ? R.drawable.selector_add : R.drawable.ic_add_5);
                image_switch.setSelected(item.isEnable());
                if (!item.isEnable()){
                    tvValue.setText("0");
                    item.setProgress(0);
                }else {
                    item.setProgress(item.getVol());
                    tvValue.setText("" + item.getVol());
                }
                fragment.updateChannel(helper.getAdapterPosition(),item);
            }
        });

        // Repeats the step every 100 ms while a +/- button is held down. The thread ends once the
        // row is bound again (the row's tag is then another thread) or the fragment is detached.
        Thread thread = new Thread(() -> {
            time_press = 0;
            Thread self = Thread.currentThread();
            while (fragment.isAdded() && helper.itemView.getTag() == self){
                // The long-click listeners set this flag and the touch listeners clear it on
                // release, so the loop only sleeps while no button is held.
                if (item.isOnLongClick()) {
                        int vol = 0;
                        // adjustType is one field shared by the whole adapter, so the direction comes
                        // from whichever +/- button was long-pressed last, in any row.
                        if (adjustType == 1) {
                            vol = item.getProgress() + 1;
                            if (vol >= 100){
                                vol = 100;
                            }
                            item.setEnable(true);
                            image_switch.setSelected(item.isEnable());
                        } else {
                            vol = item.getProgress() - 1;
                            if (vol <= 0) {
                                vol = 0;
                            }
                        }
                        // vol is reassigned above and is not effectively final, so it is copied
                        // here before the Runnable can capture it.
                        int finalVol = vol;
                        // The item, the views and updateChannel are changed on the UI thread, and
                        // only while the row is still bound to this thread. Only the computed value
                        // comes from the polling thread.
                        tvValue.post(new Runnable() {
                            @Override
                            public void run() {
                                if (helper.itemView.getTag() != self) return;
                                item.setVol(finalVol);
                                item.setProgress(finalVol);
                                tvValue.setText("" + item.getVol());
                                fragment.updateChannel(helper.getAdapterPosition(), item);
                            }
                        });
                }
                try {
                    // Ten steps a second, so holding + from 0 reaches 100 in about ten seconds.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // The tag must be set before start(). Otherwise the loop's first tag check would fail and
        // the thread would exit at once.
        helper.itemView.setTag(thread);
        thread.start();

        // Returning false leaves the long press unconsumed, so Android still performs a click on
        // release, which adds one more step.
        image_add.setOnLongClickListener(v -> {
            adjustType = 1;
            item.setOnLongClick(true);
            return  false;
        });

        image_sub.setOnLongClickListener(v -> {
            adjustType = 2;
            item.setOnLongClick(true);
            return  false;
        });

        image_sub.setOnTouchListener((v, event) -> {
            // Releasing the button, or a cancelled press, stops the repeat. Returning false keeps
            // the view's own click and long-click handling.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                item.setOnLongClick(false);
                time_press = 0;
            }
            return  false;
        });

        image_add.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                item.setOnLongClick(false);
                time_press = 0;
            }
            return  false;
        });

        // The dialog's seek bar and its own +/- buttons edit the same item, and they keep both the
        // dialog's value text and the row's value text in step.
        tvValue.setOnClickListener(v -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_seekbar, null);
            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_back = view.findViewById(R.id.tv_back);
            SeekBar seekBar = view.findViewById(R.id.seekBar);
            ImageView img_sub = view.findViewById(R.id.img_sub);
            ImageView img_add = view.findViewById(R.id.img_add);
            TextView tv_value = view.findViewById(R.id.tv_freq_value);

            builder.setView(view);
            builder.setTitle("");
            AlertDialog dialog = builder.create();

            tv_title.setText(item.getName());
            tv_back.setOnClickListener(v1 -> dialog.dismiss());
            // Uses the same step-up rule as the row's + button, and also moves the seek bar.
            img_add.setOnClickListener(v2 -> {
                int value = item.getProgress() + 1;
                if (value >= 100){
                    value = 100;
                }
                item.setEnable(true);
                image_switch.setSelected(item.isEnable());
                item.setProgress(value);
                item.setVol(value);
                seekBar.setProgress(item.getVol());
                tvValue.setText("" + item.getVol());
                tv_value.setText(item.getVol() + "");
                fragment.updateChannel(helper.getAdapterPosition(),item);
            });
            img_sub.setOnClickListener(v2 -> {
                int value = item.getProgress() - 1;
                if (value <= 0){
                    value = 0;
                }
                item.setVol(value);
                item.setProgress(value);
                seekBar.setProgress(item.getVol());
                tv_value.setText(item.getVol() + "");
                tvValue.setText("" + item.getVol());
                fragment.updateChannel(helper.getAdapterPosition(),item);
            });
            // The max is set before the first setProgress, so a stored vol from 0 to 100 is shown
            // unclipped.
            seekBar.setMax(100);
            tv_value.setText("" + item.getVol());
            seekBar.setProgress(item.getVol());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // True only between the start and the stop of a drag. This keeps programmatic
                // setProgress calls, from the dialog's +/- buttons or the initial value, from
                // reporting the channel a second time.
                boolean ifTouch;
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (ifTouch){
                        item.setVol(progress);
                        item.setProgress(progress);
                        tv_value.setText("" + item.getVol());
                        tvValue.setText("" + item.getVol());
                        fragment.updateChannel(helper.getAdapterPosition(),item);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    ifTouch = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    ifTouch = false;
                }
            });

            dialog.show();
            // The size is set after show() so the dialog's default size does not replace it. The
            // width is 380 dp converted to pixels, and the height wraps the content.
            dialog.getWindow().setLayout(StringUtil.dip2px(context,380), ViewGroup.LayoutParams.WRAP_CONTENT);
        });

    }
}
