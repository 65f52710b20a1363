/*
 * Looks up the playlist's RecyclerView by id and stores it in the fragment's RC field; unbind
 * clears that field once and throws if called again.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sz.nakamichi_ndsk520a_pad.R;

public class PlayerListFragment_ViewBinding implements Unbinder {
  private PlayerListFragment target;

  public PlayerListFragment_ViewBinding(PlayerListFragment target, View source) {
    this.target = target;

    // RC must be set here before the fragment's initAdapter uses it.
    target.RC = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'RC'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PlayerListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.RC = null;
  }
}
