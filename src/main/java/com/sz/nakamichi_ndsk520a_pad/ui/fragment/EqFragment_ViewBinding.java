/*
 * Binds the views of an equalizer screen from an inflated layout root into the fragment's fields
 * and wires debounced click listeners that all forward to the fragment's onBindClick. Every id is
 * required, so a missing view or a view of the wrong class throws during construction. The clicked
 * views are also held in private fields so unbind can detach their listeners; unbind clears
 * everything and may be called only once.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.widget.MyChartView;

public class EqFragment_ViewBinding implements Unbinder {
  private EqFragment target;

  private View resetClickView;

  private View modeClickView;

  private View recoverClickView;

  private View upClickView;

  private View downClickView;

  /**
   * Each lookup searches below source; a lookup that throws leaves the fields bound before it
   * already set on the fragment.
   */
  public EqFragment_ViewBinding(final EqFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerview'", RecyclerView.class);
    // The chart is cast to MyChartView, so the layout element with id chartView must be that class
    // or a subclass of it.
    target.mChartView = Utils.findRequiredViewAsType(source, R.id.chartView, "field 'mChartView'", MyChartView.class);
    view = Utils.findRequiredView(source, R.id.tv_reset, "field 'mTvReset' and method 'onBindClick'");
    target.mTvReset = Utils.castView(view, R.id.tv_reset, "field 'mTvReset'", TextView.class);
    resetClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_eq_mode, "field 'mTvEqMode' and method 'onBindClick'");
    target.mTvEqMode = Utils.castView(view, R.id.tv_eq_mode, "field 'mTvEqMode'", TextView.class);
    modeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recover, "field 'mTvRecover' and method 'onBindClick'");
    target.mTvRecover = Utils.castView(view, R.id.tv_recover, "field 'mTvRecover'", TextView.class);
    recoverClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    target.mTvValue = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'mTvValue'", TextView.class);
    // Only the up and down images are wired for clicks; mImgSub and mImgAdd below are bound as
    // plain fields, so taps on them do not reach onBindClick through this binding.
    view = Utils.findRequiredView(source, R.id.img_up, "field 'mImgUp' and method 'onBindClick'");
    target.mImgUp = Utils.castView(view, R.id.img_up, "field 'mImgUp'", ImageView.class);
    upClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    target.mImgSub = Utils.findRequiredViewAsType(source, R.id.img_sub, "field 'mImgSub'", ImageView.class);
    target.mImgAdd = Utils.findRequiredViewAsType(source, R.id.img_add, "field 'mImgAdd'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_down, "field 'mImgDown' and method 'onBindClick'");
    target.mImgDown = Utils.castView(view, R.id.img_down, "field 'mImgDown'", ImageView.class);
    downClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EqFragment target = this.target;
    // A repeated unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the fragment does not keep views of a discarded layout reachable.
    target.mRecyclerview = null;
    target.mChartView = null;
    target.mTvReset = null;
    target.mTvEqMode = null;
    target.mTvRecover = null;
    target.mTvValue = null;
    target.mImgUp = null;
    target.mImgSub = null;
    target.mImgAdd = null;
    target.mImgDown = null;

    // Listeners are removed because each one holds the fragment; dropping the view reference alone
    // would leave that link in place.
    resetClickView.setOnClickListener(null);
    resetClickView = null;
    modeClickView.setOnClickListener(null);
    modeClickView = null;
    recoverClickView.setOnClickListener(null);
    recoverClickView = null;
    upClickView.setOnClickListener(null);
    upClickView = null;
    downClickView.setOnClickListener(null);
    downClickView = null;
  }
}
