/*
 * Connects a SettingsFragment to its inflated layout. The constructor looks up thirteen views by
 * id and stores them in the fragment's fields. Four of them (reset, preset save, preset delete,
 * change Wi-Fi) forward their clicks to the fragment's single onBindClick handler. The binding
 * keeps those four views so that unbind can clear the fragment fields and detach the listeners,
 * and unbind may run only once.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi_ndsk520a_pad.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as a sign that it has already
   * run.
   */
  private SettingsFragment target;

  /**
   * The views that were given click listeners, kept so unbind can remove each listener; the
   * matching fragment fields are nulled separately.
   */
  private View resetClickView;
  private View presetSaveClickView;
  private View presetDeleteClickView;
  private View changeWifiClickView;

  /**
   * source is the root view to search. Every lookup is required, so a missing id or a view of the
   * wrong class throws here, with the quoted field text in the message.
   */
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    target.mTvSoftVer = Utils.findRequiredViewAsType(source, R.id.tv_soft_ver, "field 'mTvSoftVer'", TextView.class);
    target.mTvDspVer = Utils.findRequiredViewAsType(source, R.id.tv_dsp_ver, "field 'mTvDspVer'", TextView.class);
    target.mTvBtVer = Utils.findRequiredViewAsType(source, R.id.tv_bt_ver, "field 'mTvBtVer'", TextView.class);
    target.mTvWifiVer = Utils.findRequiredViewAsType(source, R.id.tv_wifi_ver, "field 'mTvWifiVer'", TextView.class);
    // A clickable view is looked up once and then used three ways: cast into the fragment field,
    // remembered for unbind, and given a listener, so the field and the listener refer to the same
    // view.
    view = Utils.findRequiredView(source, R.id.tv_reset, "field 'mTvReset' and method 'onBindClick'");
    target.mTvReset = Utils.castView(view, R.id.tv_reset, "field 'mTvReset'", TextView.class);
    resetClickView = view;
    // The debouncing listener drops further clicks that arrive before it re-enables itself after
    // the first one, so a fast double tap calls onBindClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four click views share this handler, so onBindClick has to tell them apart by the
        // view it is passed, for example by its id.
        target.onBindClick(p0);
      }
    });
    target.mRecyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerview'", RecyclerView.class);
    target.mEdModeName = Utils.findRequiredViewAsType(source, R.id.ed_mode_name, "field 'mEdModeName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_preset_save, "field 'mTvPresetSave' and method 'onBindClick'");
    target.mTvPresetSave = Utils.castView(view, R.id.tv_preset_save, "field 'mTvPresetSave'", TextView.class);
    presetSaveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_preset_delete, "field 'mTvPresetDelete' and method 'onBindClick'");
    target.mTvPresetDelete = Utils.castView(view, R.id.tv_preset_delete, "field 'mTvPresetDelete'", TextView.class);
    presetDeleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    target.mTvEffect = Utils.findRequiredViewAsType(source, R.id.tv_effect, "field 'mTvEffect'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_change_wifi, "field 'mTvChangeWifi' and method 'onBindClick'");
    target.mTvChangeWifi = Utils.castView(view, R.id.tv_change_wifi, "field 'mTvChangeWifi'", TextView.class);
    changeWifiClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    target.mTvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'mTvDeviceName'", TextView.class);
    target.mIvPowerSave = Utils.findRequiredViewAsType(source, R.id.iv_power_save, "field 'mIvPowerSave'", ImageView.class);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so any later unbind call fails the check above.
    this.target = null;

    target.mTvSoftVer = null;
    target.mTvDspVer = null;
    target.mTvBtVer = null;
    target.mTvWifiVer = null;
    target.mTvReset = null;
    target.mRecyclerview = null;
    target.mEdModeName = null;
    target.mTvPresetSave = null;
    target.mTvPresetDelete = null;
    target.mTvEffect = null;
    target.mTvChangeWifi = null;
    target.mTvDeviceName = null;
    target.mIvPowerSave = null;

    // Removing the listeners drops the views' references to the fragment, which each anonymous
    // listener captures through target.
    resetClickView.setOnClickListener(null);
    resetClickView = null;
    presetSaveClickView.setOnClickListener(null);
    presetSaveClickView = null;
    presetDeleteClickView.setOnClickListener(null);
    presetDeleteClickView = null;
    changeWifiClickView.setOnClickListener(null);
    changeWifiClickView = null;
  }
}
