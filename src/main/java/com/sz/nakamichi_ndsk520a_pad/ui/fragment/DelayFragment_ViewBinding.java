/*
 * Looks up the views of a delay screen inside an inflated layout root, stores them in the
 * fragment's fields, and attaches debounced click listeners that all forward to the fragment's
 * single onBindClick handler. The constructor does every lookup at once, so the layout must
 * contain each listed id; a missing id or a view of the wrong class throws while binding. Views
 * that receive clicks are also kept in this object's private fields so that unbind can later
 * detach their listeners. unbind clears the fragment fields and the listeners, and may run only
 * once per binding.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi_ndsk520a_pad.R;

/**
 * Holds the link between one fragment instance and one layout root; the link is live from
 * construction until unbind.
 */
public class DelayFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; it is set to null by unbind, which is also how a second
   * unbind call is detected.
   */
  private DelayFragment target;

  /**
   * Remembers a clicked view so unbind can remove its listener; each ...ClickView field below
   * follows the same pattern, one per view that gets a listener, including container views that
   * have no matching fragment field.
   */
  private View parseTypeClickView;

  private View speakTypeClickView;

  private View changeClickView;

  private View volClickView;

  private View muteClickView;

  private View minusClickView;

  private View minusVol1ClickView;

  private View addVol1ClickView;

  private View delayClickView;

  private View addClickView;

  private View unitMsClickView;

  private View unitCmClickView;

  private View unitInchClickView;

  private View volLayoutClickView;

  private View hfClickView;

  private View lfClickView;

  private View minusVolClickView;

  private View addVolClickView;

  private View resetClickView;

  private View linkClickView;

  /**
   * source is the root of the inflated layout, and every lookup searches below it. Binding runs
   * top to bottom, so if a lookup throws partway, the fields and listeners set before it stay set
   * on the fragment.
   */
  public DelayFragment_ViewBinding(final DelayFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both finds and casts; the quoted text is only used in the exception
    // message when the id is missing or the view is not a RecyclerView.
    target.mRecyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerview'", RecyclerView.class);
    target.mTvChannelName = Utils.findRequiredViewAsType(source, R.id.tv_channel_name, "field 'mTvChannelName'", TextView.class);
    // The view is looked up once and reused for both the field and the listener, so the fragment
    // field and the click target are the same object.
    view = Utils.findRequiredView(source, R.id.tv_parse_type, "field 'mTvParseType' and method 'onBindClick'");
    // castView checks the found view against TextView and throws with the field description on a
    // mismatch.
    target.mTvParseType = Utils.castView(view, R.id.tv_parse_type, "field 'mTvParseType'", TextView.class);
    parseTypeClickView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous click's posted
    // re-enable has run, which keeps a double tap from reaching onBindClick twice. Every listener
    // here passes the clicked view itself, so onBindClick must tell the controls apart by the
    // view, for example by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, here the one bound to tv_parse_type.
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_speak_type, "field 'mTvSpeakType' and method 'onBindClick'");
    target.mTvSpeakType = Utils.castView(view, R.id.tv_speak_type, "field 'mTvSpeakType'", TextView.class);
    speakTypeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_change, "field 'mImgChange' and method 'onBindClick'");
    target.mImgChange = Utils.castView(view, R.id.img_change, "field 'mImgChange'", ImageView.class);
    changeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_vol, "field 'mTvVol' and method 'onBindClick'");
    target.mTvVol = Utils.castView(view, R.id.tv_vol, "field 'mTvVol'", TextView.class);
    volClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    // Fields bound with findRequiredViewAsType and no listener, like this one, are only stored;
    // clicks on them do not reach onBindClick through this binding.
    target.mLlVol = Utils.findRequiredViewAsType(source, R.id.ll_vol, "field 'mLlVol'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_mute, "field 'mImgMute' and method 'onBindClick'");
    target.mImgMute = Utils.castView(view, R.id.img_mute, "field 'mImgMute'", ImageView.class);
    muteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_minus, "field 'mImgMinus' and method 'onBindClick'");
    target.mImgMinus = Utils.castView(view, R.id.img_minus, "field 'mImgMinus'", ImageView.class);
    minusClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_minus_vol_1, "field 'mImgMinusVol1' and method 'onBindClick'");
    target.mImgMinusVol1 = Utils.castView(view, R.id.img_minus_vol_1, "field 'mImgMinusVol1'", ImageView.class);
    minusVol1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_add_vol_1, "field 'mImgAddVol1' and method 'onBindClick'");
    target.mImgAddVol1 = Utils.castView(view, R.id.img_add_vol_1, "field 'mImgAddVol1'", ImageView.class);
    addVol1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    // The field mTvPhase is filled from the tv_vol_1 id, so a change to the tv_vol_1 element in
    // the layout affects mTvPhase.
    target.mTvPhase = Utils.findRequiredViewAsType(source, R.id.tv_vol_1, "field 'mTvPhase'", TextView.class);
    target.mRlPhase = Utils.findRequiredViewAsType(source, R.id.rl_phase, "field 'mRlPhase'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_delay, "field 'mTvDelay' and method 'onBindClick'");
    target.mTvDelay = Utils.castView(view, R.id.tv_delay, "field 'mTvDelay'", TextView.class);
    delayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_add, "field 'mImgAdd' and method 'onBindClick'");
    target.mImgAdd = Utils.castView(view, R.id.img_add, "field 'mImgAdd'", ImageView.class);
    addClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_unit_ms, "field 'mTvUnitMs' and method 'onBindClick'");
    target.mTvUnitMs = Utils.castView(view, R.id.tv_unit_ms, "field 'mTvUnitMs'", TextView.class);
    unitMsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_unit_cm, "field 'mTvUnitCm' and method 'onBindClick'");
    target.mTvUnitCm = Utils.castView(view, R.id.tv_unit_cm, "field 'mTvUnitCm'", TextView.class);
    unitCmClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_unit_inch, "field 'mTvUnitInch' and method 'onBindClick'");
    target.mTvUnitInch = Utils.castView(view, R.id.tv_unit_inch, "field 'mTvUnitInch'", TextView.class);
    unitInchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    // The high-pass and low-pass text views are bound without listeners; clicks in that area are
    // taken by the ll_hf and ll_lf containers further down.
    target.mTvHpHz = Utils.findRequiredViewAsType(source, R.id.tv_hp_hz, "field 'mTvHpHz'", TextView.class);
    target.mTvHpFilter = Utils.findRequiredViewAsType(source, R.id.tv_hp_filter, "field 'mTvHpFilter'", TextView.class);
    target.mTvHpOct = Utils.findRequiredViewAsType(source, R.id.tv_hp_oct, "field 'mTvHpOct'", TextView.class);
    target.mTvLpHz = Utils.findRequiredViewAsType(source, R.id.tv_lp_hz, "field 'mTvLpHz'", TextView.class);
    target.mTvLpFilter = Utils.findRequiredViewAsType(source, R.id.tv_lp_filter, "field 'mTvLpFilter'", TextView.class);
    target.mTvLpOct = Utils.findRequiredViewAsType(source, R.id.tv_lp_oct, "field 'mTvLpOct'", TextView.class);
    // mTvReset and mTvLink get no listener themselves; the ll_reset and ll_link containers below
    // carry the click handling instead.
    target.mTvReset = Utils.findRequiredViewAsType(source, R.id.tv_reset, "field 'mTvReset'", TextView.class);
    target.mTvLink = Utils.findRequiredViewAsType(source, R.id.tv_link, "field 'mTvLink'", TextView.class);
    // From here on the views are bound for clicks only: no fragment field receives them, so the
    // private field is the only reference used to detach the listener later.
    view = Utils.findRequiredView(source, R.id.ll_vol_1, "method 'onBindClick'");
    volLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_hf, "method 'onBindClick'");
    hfClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_lf, "method 'onBindClick'");
    lfClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_minus_vol, "method 'onBindClick'");
    minusVolClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_add_vol, "method 'onBindClick'");
    addVolClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_reset, "method 'onBindClick'");
    resetClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_link, "method 'onBindClick'");
    linkClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
  }

  /**
   * Releases the binding; afterwards each view field of the fragment is null and must not be used.
   */
  @Override
  public void unbind() {
    DelayFragment target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means that an exception later in this method still leaves the binding
    // marked as cleared.
    this.target = null;

    // Nulling the fragment's view fields stops it from keeping the old view tree reachable once
    // its views are gone.
    target.mRecyclerview = null;
    target.mTvChannelName = null;
    target.mTvParseType = null;
    target.mTvSpeakType = null;
    target.mImgChange = null;
    target.mTvVol = null;
    target.mLlVol = null;
    target.mImgMute = null;
    target.mImgMinus = null;
    target.mImgMinusVol1 = null;
    target.mImgAddVol1 = null;
    target.mTvPhase = null;
    target.mRlPhase = null;
    target.mTvDelay = null;
    target.mImgAdd = null;
    target.mTvUnitMs = null;
    target.mTvUnitCm = null;
    target.mTvUnitInch = null;
    target.mTvHpHz = null;
    target.mTvHpFilter = null;
    target.mTvHpOct = null;
    target.mTvLpHz = null;
    target.mTvLpFilter = null;
    target.mTvLpOct = null;
    target.mTvReset = null;
    target.mTvLink = null;

    // Each listener is removed before its field is dropped, because the anonymous listeners hold a
    // reference to the fragment and would keep it reachable through the view.
    parseTypeClickView.setOnClickListener(null);
    parseTypeClickView = null;
    speakTypeClickView.setOnClickListener(null);
    speakTypeClickView = null;
    changeClickView.setOnClickListener(null);
    changeClickView = null;
    volClickView.setOnClickListener(null);
    volClickView = null;
    muteClickView.setOnClickListener(null);
    muteClickView = null;
    minusClickView.setOnClickListener(null);
    minusClickView = null;
    minusVol1ClickView.setOnClickListener(null);
    minusVol1ClickView = null;
    addVol1ClickView.setOnClickListener(null);
    addVol1ClickView = null;
    delayClickView.setOnClickListener(null);
    delayClickView = null;
    addClickView.setOnClickListener(null);
    addClickView = null;
    unitMsClickView.setOnClickListener(null);
    unitMsClickView = null;
    unitCmClickView.setOnClickListener(null);
    unitCmClickView = null;
    unitInchClickView.setOnClickListener(null);
    unitInchClickView = null;
    volLayoutClickView.setOnClickListener(null);
    volLayoutClickView = null;
    hfClickView.setOnClickListener(null);
    hfClickView = null;
    lfClickView.setOnClickListener(null);
    lfClickView = null;
    minusVolClickView.setOnClickListener(null);
    minusVolClickView = null;
    addVolClickView.setOnClickListener(null);
    addVolClickView = null;
    resetClickView.setOnClickListener(null);
    resetClickView = null;
    linkClickView.setOnClickListener(null);
    linkClickView = null;
  }
}
