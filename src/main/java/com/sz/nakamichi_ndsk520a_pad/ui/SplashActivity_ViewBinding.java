/*
 * Butter Knife binder for SplashActivity. It finds btn_1 and btn_2 under the given root and stores
 * them in mBtn1 and mBtn2. Both clicks go through a DebouncingOnClickListener to onBindClick,
 * which tells them apart by view id. unbind clears the fields and listeners and throws if called
 * twice.
 */
package com.sz.nakamichi_ndsk520a_pad.ui;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi_ndsk520a_pad.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View btn1View;
  private View btn2View;

  public SplashActivity_ViewBinding(SplashActivity target) {
    // Uses the window's decor view as the root, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    // A missing btn_1 or btn_2 id makes findRequiredView throw at bind time, not on the first
    // click.
    view = Utils.findRequiredView(source, R.id.btn_1, "field 'mBtn1' and method 'onBindClick'");
    target.mBtn1 = Utils.castView(view, R.id.btn_1, "field 'mBtn1'", Button.class);
    btn1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_2, "field 'mBtn2' and method 'onBindClick'");
    target.mBtn2 = Utils.castView(view, R.id.btn_2, "field 'mBtn2'", Button.class);
    btn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtn1 = null;
    target.mBtn2 = null;

    btn1View.setOnClickListener(null);
    btn1View = null;
    btn2View.setOnClickListener(null);
    btn2View = null;
  }
}
