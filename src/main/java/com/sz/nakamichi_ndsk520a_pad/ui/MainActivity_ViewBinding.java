/*
 * Butter Knife binder for MainActivity. The constructor finds each view by id under the given
 * root, stores it in the activity's fields and attaches click listeners; unbind reverses that.
 * Both buttons forward to target.click, and the connect layout forwards to target.onBindClick.
 * Each goes through DebouncingOnClickListener, so a rapid second click is dropped. The three
 * clickable views are kept in fields so unbind can detach their listeners.
 */
package com.sz.nakamichi_ndsk520a_pad.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi_ndsk520a_pad.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View btn1View;
  private View btn2View;
  private View connectView;

  public MainActivity_ViewBinding(MainActivity target) {
    // Without an explicit root, views are searched from the window's decor view, so the activity's
    // content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, so a removed or renamed view
    // fails at bind time rather than later through a null field.
    view = Utils.findRequiredView(source, R.id.btn_1, "field 'mBtn1' and method 'click'");
    target.mBtn1 = Utils.castView(view, R.id.btn_1, "field 'mBtn1'", Button.class);
    btn1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_2, "field 'mBtn2' and method 'click'");
    target.mBtn2 = Utils.castView(view, R.id.btn_2, "field 'mBtn2'", Button.class);
    btn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.linearLayout_main = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'linearLayout_main'", LinearLayout.class);
    // The class passed must match the layout's actual view type or the cast throws; ll_splash is
    // bound as a RelativeLayout.
    target.linearLayout_splash = Utils.findRequiredViewAsType(source, R.id.ll_splash, "field 'linearLayout_splash'", RelativeLayout.class);
    target.mTvConnect = Utils.findRequiredViewAsType(source, R.id.tv_connect, "field 'mTvConnect'", TextView.class);
    target.mTvProduct = Utils.findRequiredViewAsType(source, R.id.tv_product, "field 'mTvProduct'", TextView.class);
    target.mImgConnect = Utils.findRequiredViewAsType(source, R.id.img_connect, "field 'mImgConnect'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_connect, "method 'onBindClick'");
    connectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, which is why target is cleared first; nulling the fields and
    // listeners drops this binder's and the activity's references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtn1 = null;
    target.mBtn2 = null;
    target.linearLayout_main = null;
    target.linearLayout_splash = null;
    target.mTvConnect = null;
    target.mTvProduct = null;
    target.mImgConnect = null;

    btn1View.setOnClickListener(null);
    btn1View = null;
    btn2View.setOnClickListener(null);
    btn2View = null;
    connectView.setOnClickListener(null);
    connectView = null;
  }
}
