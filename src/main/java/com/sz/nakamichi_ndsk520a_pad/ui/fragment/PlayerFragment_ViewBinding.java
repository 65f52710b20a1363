/*
 * Binds the player screen's views to a PlayerFragment and wires its clicks. The constructor looks
 * up each view by id under the given root and stores it in one of the fragment's fields. Eight of
 * those views get a debouncing listener that forwards to target.onBindClick, and each is also kept
 * in a local field. unbind() reverses this: it nulls the fragment fields, then detaches those
 * listeners. It must run at most once per instance.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.widget.MarqueeTextView;

/**
 * Holds the fragment reference only between construction and unbind, so the bound views and
 * listeners can be released together.
 */
public class PlayerFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; that null is also how a second unbind call is detected.
   */
  private PlayerFragment target;

  /**
   * These View fields exist only so unbind can remove the click listeners; the fragment's own
   * fields are nulled separately.
   */
  private View tvCurrentDirView;

  private View tvReloadView;

  private View imgPreView;

  private View imgPlayView;

  private View imgNextView;

  private View imgRandomView;

  private View imgLoopView;

  private View btnBackView;

  /**
   * Every id looked up here must exist under source with the expected type. ButterKnife's Utils
   * throws IllegalStateException otherwise, and the quoted description string becomes part of that
   * message.
   */
  public PlayerFragment_ViewBinding(final PlayerFragment target, View source) {
    this.target = target;

    View view;
    // A view that has both a field and a click handler is looked up once as a plain View, then
    // cast. That way the same instance feeds the field, the listener and the unbind bookkeeping.
    view = Utils.findRequiredView(source, R.id.tv_current_dir, "field 'mTvCurrentDir' and method 'onBindClick'");
    target.mTvCurrentDir = Utils.castView(view, R.id.tv_current_dir, "field 'mTvCurrentDir'", TextView.class);
    tvCurrentDirView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one, from
    // any bound view, has been handled. All eight views route to the same onBindClick, which tells
    // them apart by the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBindClick(clicked);
      }
    });
    // Views without click handling use the combined lookup-and-cast helper and are not remembered
    // here, since there is no listener to remove later.
    target.mTvSplit = Utils.findRequiredViewAsType(source, R.id.tv_split, "field 'mTvSplit'", TextView.class);
    target.mTvCurrentSong = Utils.findRequiredViewAsType(source, R.id.tv_current_song, "field 'mTvCurrentSong'", TextView.class);
    target.mTvCurrentNum = Utils.findRequiredViewAsType(source, R.id.tv_current_num, "field 'mTvCurrentNum'", TextView.class);
    target.mTvTotalNum = Utils.findRequiredViewAsType(source, R.id.tv_total_num, "field 'mTvTotalNum'", TextView.class);
    target.mLlLoading = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'mLlLoading'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_reload, "field 'mTvReload' and method 'onBindClick'");
    target.mTvReload = Utils.castView(view, R.id.tv_reload, "field 'mTvReload'", TextView.class);
    tvReloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBindClick(clicked);
      }
    });
    target.mTvSongId = Utils.findRequiredViewAsType(source, R.id.tv_song_id, "field 'mTvSongId'", TextView.class);
    target.mTvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'mTvTotal'", TextView.class);
    // The song and folder names must be MarqueeTextView in the layout; a plain TextView there
    // makes the cast fail at bind time.
    target.mTvSongName = Utils.findRequiredViewAsType(source, R.id.tv_song_name, "field 'mTvSongName'", MarqueeTextView.class);
    target.tv_song_name_1 = Utils.findRequiredViewAsType(source, R.id.tv_song_name_1, "field 'tv_song_name_1'", TextView.class);
    target.mTvDirName = Utils.findRequiredViewAsType(source, R.id.tv_dir_name, "field 'mTvDirName'", MarqueeTextView.class);
    view = Utils.findRequiredView(source, R.id.img_pre, "field 'mImgPre' and method 'onBindClick'");
    target.mImgPre = Utils.castView(view, R.id.img_pre, "field 'mImgPre'", ImageView.class);
    imgPreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBindClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_play, "field 'mImgPlay' and method 'onBindClick'");
    target.mImgPlay = Utils.castView(view, R.id.img_play, "field 'mImgPlay'", ImageView.class);
    imgPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBindClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_next, "field 'mImgNext' and method 'onBindClick'");
    target.mImgNext = Utils.castView(view, R.id.img_next, "field 'mImgNext'", ImageView.class);
    imgNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBindClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_random, "field 'mImgRandom' and method 'onBindClick'");
    target.mImgRandom = Utils.castView(view, R.id.img_random, "field 'mImgRandom'", ImageView.class);
    imgRandomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBindClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_loop, "field 'mImgLoop' and method 'onBindClick'");
    target.mImgLoop = Utils.castView(view, R.id.img_loop, "field 'mImgLoop'", ImageView.class);
    imgLoopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBindClick(clicked);
      }
    });
    target.mTvPlayTime = Utils.findRequiredViewAsType(source, R.id.tv_play_time, "field 'mTvPlayTime'", TextView.class);
    target.mTvSongType = Utils.findRequiredViewAsType(source, R.id.tv_song_type, "field 'mTvSongType'", TextView.class);
    target.mTvTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_total_time, "field 'mTvTotalTime'", TextView.class);
    target.mSeekBarPlayer = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBarPlayer'", SeekBar.class);
    target.mTvNoMedia = Utils.findRequiredViewAsType(source, R.id.tv_no_media, "field 'mTvNoMedia'", TextView.class);
    // The back button has no fragment field; only its listener is bound, so the view is kept
    // solely to detach that listener in unbind.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBindClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBindClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local first lets the method clear this.target before touching the fragment's
    // fields.
    PlayerFragment target = this.target;
    // Calling unbind twice fails fast instead of dereferencing the already-cleared view fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields stops it from holding the old view hierarchy after the
    // view is destroyed.
    target.mTvCurrentDir = null;
    target.mTvSplit = null;
    target.mTvCurrentSong = null;
    target.mTvCurrentNum = null;
    target.mTvTotalNum = null;
    target.mLlLoading = null;
    target.mTvReload = null;
    target.mTvSongId = null;
    target.mTvTotal = null;
    target.mTvSongName = null;
    target.tv_song_name_1 = null;
    target.mTvDirName = null;
    target.mImgPre = null;
    target.mImgPlay = null;
    target.mImgNext = null;
    target.mImgRandom = null;
    target.mImgLoop = null;
    target.mTvPlayTime = null;
    target.mTvSongType = null;
    target.mTvTotalTime = null;
    target.mSeekBarPlayer = null;
    target.mTvNoMedia = null;

    // Removing each listener drops the anonymous class that captured the fragment, so the views no
    // longer reference it.
    tvCurrentDirView.setOnClickListener(null);
    tvCurrentDirView = null;
    tvReloadView.setOnClickListener(null);
    tvReloadView = null;
    imgPreView.setOnClickListener(null);
    imgPreView = null;
    imgPlayView.setOnClickListener(null);
    imgPlayView = null;
    imgNextView.setOnClickListener(null);
    imgNextView = null;
    imgRandomView.setOnClickListener(null);
    imgRandomView = null;
    imgLoopView.setOnClickListener(null);
    imgLoopView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
