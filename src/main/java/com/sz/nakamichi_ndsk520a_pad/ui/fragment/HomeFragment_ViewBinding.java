/*
 * Binds the home screen's three display views into the fragment and attaches debounced click
 * listeners to the mixer and master containers, both forwarding to onBindClick, which must tell
 * them apart by the clicked view. unbind undoes this once; calling it again throws.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi_ndsk520a_pad.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View mixerClickView;

  private View masterClickView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.mTvInputSource = Utils.findRequiredViewAsType(source, R.id.tv_input_source, "field 'mTvInputSource'", TextView.class);
    target.mTvMixerSource = Utils.findRequiredViewAsType(source, R.id.tv_mixer_source, "field 'mTvMixerSource'", TextView.class);
    // mImgChange is only stored; it gets no listener here.
    target.mImgChange = Utils.findRequiredViewAsType(source, R.id.img_change, "field 'mImgChange'", ImageView.class);
    // The mixer container has no fragment field, so mixerClickView is the only reference used to
    // detach its listener in unbind.
    view = Utils.findRequiredView(source, R.id.ll_mixer, "method 'onBindClick'");
    mixerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_master, "method 'onBindClick'");
    masterClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvInputSource = null;
    target.mTvMixerSource = null;
    target.mImgChange = null;

    // Detaching the listeners drops the fragment reference that each anonymous listener holds.
    mixerClickView.setOnClickListener(null);
    mixerClickView = null;
    masterClickView.setOnClickListener(null);
    masterClickView = null;
  }
}
