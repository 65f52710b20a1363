/*
 * Binds MixerFragment's channel list and mixer grid by view id, and clears both fields again on
 * unbind.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sz.nakamichi_ndsk520a_pad.R;

public class MixerFragment_ViewBinding implements Unbinder {
  private MixerFragment target;

  public MixerFragment_ViewBinding(MixerFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a RecyclerView.
    target.mRecyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerview'", RecyclerView.class);
    target.mGridview = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'mGridview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MixerFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerview = null;
    target.mGridview = null;
  }
}
