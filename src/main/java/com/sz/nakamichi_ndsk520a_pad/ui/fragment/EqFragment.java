/*
 * Drives a 31-row equalizer editor where each row shows one BqfItem's number, filter type,
 * frequency, gain, Q and enable mark, next to a chart of the response curve and node circles. The
 * data lives in MainActivity: getBqfs pulls the item array, the global enable flag and the EQ
 * mode, repaints every row and asks the activity to redraw the chart. Row taps, the +/- buttons,
 * chart drags and the type dialog all change the item at currentNode and push it back with
 * updateBqf and eqEnable(false), mostly through changeUI(true). selectType picks which parameter
 * +/- edits, and a background thread repeats +/- steps while a button is held. EventBus REFRESH_UI
 * events and re-showing the fragment both rebuild the channel tabs and rerun getBqfs.
 */
package com.sz.nakamichi_ndsk520a_pad.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.nakamichi_ndsk520a_pad.ui.MainActivity;
import com.sz.nakamichi_ndsk520a_pad.ui.adapter.ChannelItemAdapter;
import com.sz.nakamichi_ndsk520a_pad.ui.adapter.ItemAdapter;
import com.sz.nakamichi_ndsk520a_pad.widget.MyChartView;
import com.sz.ndspaef.Constant;
import com.sz.ndspaef.base.BaseFragment;
import com.sz.ndspaef.bean.BqfItem;
import com.sz.ndspaef.bean.InputSource;
import com.sz.ndspaef.bean.MsgEvent;
import com.sz.ndspaef.bean.MsgEvent.MsgType;
import com.sz.ndspaef.uitls.LLog;
import com.sz.ndspaef.uitls.StringUtil;
import com.sz.ndspaef.widget.WrapContentLinearLayoutManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ChartPointChange so the chart can report gestures through changeChart, and
 * OnClickListener for the row views registered in initializeAdvance.
 */
public class EqFragment extends BaseFragment implements MyChartView.ChartPointChange, View.OnClickListener {
  public TextView mTvRecover;
  public TextView mTvReset;
  public TextView mTvEqMode;
  public ImageView mImgDown;
  public ImageView mImgUp;
  public MyChartView mChartView;
  public RecyclerView mRecyclerview;
  public TextView mTvValue;
  public ImageView mImgSub;
  public ImageView mImgAdd;
  /**
   * Index of the edited row. It indexes both bqfItems and the row view arrays, and every change is
   * mirrored to the activity with setCurrentNode.
   */
  private int currentChannel;
  private int currentNode;
  /**
   * Taken from MainActivity.getmBqfItems in getBqfs and null until then. changeUI and
   * checkAllBqfIsEnable check for that, but the +/- and chart handlers need it loaded first.
   */
  private BqfItem[] bqfItems;
  /**
   * Set by the long-click listeners on the main thread and polled by mThreadLongClick. Finger up
   * or cancel clears it.
   */
  private boolean onLongClick;
  private int selectType; // 1:Freq 2:Gain  3:Q
  private int adjustType; // 1.+ 2.-
  /**
   * With 0 the eq_peq label and the up/down arrows show, and frequency, Q and type get
   * highlighted. Any other value shows eq_geq, hides the arrows and pins selectType to 2.
   */
  private int eqType;
  /**
   * When 0, every row shows 0 gain and a grey mark whatever its own enable flag says.
   */
  private int eqEnable;
  /**
   * Channel count the tab list was last built for. It starts at 0, so the first nonzero count from
   * the activity builds the list.
   */
  private int outChSize;
  private List<String> list;
  private ChannelItemAdapter adapter;
  private TextView[] tvDbViews;
  private ImageView[] imgMarkViews;
  private TextView[] tvTypeViews;
  private TextView[] tvHzViews;
  private TextView[] tvQViews;
  /**
   * Five parallel id tables (type, number, dB, Hz, Q) plus imgMarks. Index i in each belongs to
   * filter row i, and initializeAdvance needs all six to have the same length.
   */
  public int[] tvTypes = {R.id.tv_type_1, R.id.tv_type_2, R.id.tv_type_3, R.id.tv_type_4, R.id.tv_type_5, R.id.tv_type_6, R.id.tv_type_7, R.id.tv_type_8, R.id.tv_type_9, R.id.tv_type_10,
      R.id.tv_type_11, R.id.tv_type_12, R.id.tv_type_13, R.id.tv_type_14, R.id.tv_type_15, R.id.tv_type_16, R.id.tv_type_17, R.id.tv_type_18, R.id.tv_type_19, R.id.tv_type_20,
      R.id.tv_type_21, R.id.tv_type_22, R.id.tv_type_23, R.id.tv_type_24, R.id.tv_type_25, R.id.tv_type_26, R.id.tv_type_27, R.id.tv_type_28, R.id.tv_type_29, R.id.tv_type_30,
      R.id.tv_type_31};
  public int[] tvIds = {R.id.tv_id_1, R.id.tv_id_2, R.id.tv_id_3, R.id.tv_id_4, R.id.tv_id_5, R.id.tv_id_6, R.id.tv_id_7, R.id.tv_id_8, R.id.tv_id_9, R.id.tv_id_10,
      R.id.tv_id_11, R.id.tv_id_12, R.id.tv_id_13, R.id.tv_id_14, R.id.tv_id_15, R.id.tv_id_16, R.id.tv_id_17, R.id.tv_id_18, R.id.tv_id_19, R.id.tv_id_20,
      R.id.tv_id_21, R.id.tv_id_22, R.id.tv_id_23, R.id.tv_id_24, R.id.tv_id_25, R.id.tv_id_26, R.id.tv_id_27, R.id.tv_id_28, R.id.tv_id_29, R.id.tv_id_30,
      R.id.tv_id_31};

  public int[] tvDbs = {R.id.tv_db_1, R.id.tv_db_2, R.id.tv_db_3, R.id.tv_db_4, R.id.tv_db_5, R.id.tv_db_6, R.id.tv_db_7, R.id.tv_db_8, R.id.tv_db_9, R.id.tv_db_10,
      R.id.tv_db_11, R.id.tv_db_12, R.id.tv_db_13, R.id.tv_db_14, R.id.tv_db_15, R.id.tv_db_16, R.id.tv_db_17, R.id.tv_db_18, R.id.tv_db_19, R.id.tv_db_20,
      R.id.tv_db_21, R.id.tv_db_22, R.id.tv_db_23, R.id.tv_db_24, R.id.tv_db_25, R.id.tv_db_26, R.id.tv_db_27, R.id.tv_db_28, R.id.tv_db_29, R.id.tv_db_30,
      R.id.tv_db_31};
  public int[] tvHZs = {R.id.tv_hz_1, R.id.tv_hz_2, R.id.tv_hz_3, R.id.tv_hz_4, R.id.tv_hz_5, R.id.tv_hz_6, R.id.tv_hz_7, R.id.tv_hz_8, R.id.tv_hz_9, R.id.tv_hz_10,
      R.id.tv_hz_11, R.id.tv_hz_12, R.id.tv_hz_13, R.id.tv_hz_14, R.id.tv_hz_15, R.id.tv_hz_16, R.id.tv_hz_17, R.id.tv_hz_18, R.id.tv_hz_19, R.id.tv_hz_20,
      R.id.tv_hz_21, R.id.tv_hz_22, R.id.tv_hz_23, R.id.tv_hz_24, R.id.tv_hz_25, R.id.tv_hz_26, R.id.tv_hz_27, R.id.tv_hz_28, R.id.tv_hz_29, R.id.tv_hz_30,
      R.id.tv_hz_31};

  public int[] tvQs = {R.id.tv_q_1, R.id.tv_q_2, R.id.tv_q_3, R.id.tv_q_4, R.id.tv_q_5, R.id.tv_q_6, R.id.tv_q_7, R.id.tv_q_8, R.id.tv_q_9, R.id.tv_q_10, R.id.tv_q_11,
      R.id.tv_q_12, R.id.tv_q_13, R.id.tv_q_14, R.id.tv_q_15, R.id.tv_q_16, R.id.tv_q_17, R.id.tv_q_18, R.id.tv_q_19, R.id.tv_q_20, R.id.tv_q_21, R.id.tv_q_22,
      R.id.tv_q_23, R.id.tv_q_24, R.id.tv_q_25, R.id.tv_q_26, R.id.tv_q_27, R.id.tv_q_28, R.id.tv_q_29, R.id.tv_q_30, R.id.tv_q_31};

  public int[] imgMarks = {R.id.img_enable_1, R.id.img_enable_2, R.id.img_enable_3, R.id.img_enable_4, R.id.img_enable_5, R.id.img_enable_6, R.id.img_enable_7, R.id.img_enable_8,
      R.id.img_enable_9, R.id.img_enable_10, R.id.img_enable_11, R.id.img_enable_12, R.id.img_enable_13, R.id.img_enable_14, R.id.img_enable_15, R.id.img_enable_16,
      R.id.img_enable_17, R.id.img_enable_18, R.id.img_enable_19, R.id.img_enable_20, R.id.img_enable_21, R.id.img_enable_22, R.id.img_enable_23, R.id.img_enable_24,
      R.id.img_enable_25, R.id.img_enable_26, R.id.img_enable_27, R.id.img_enable_28, R.id.img_enable_29, R.id.img_enable_30, R.id.img_enable_31};
  /**
   * Scratch value shared by btn_peq_add and btn_peq_sub; it only carries a result within one call.
   */
  private float mValue;
  private TextView[] tvIdViews;
  /**
   * Counts steps since the last tap or finger release. btn_peq_add and btn_peq_sub increment it
   * first, and it sets the gain step size and the linear part of the Q step.
   */
  private long time_press;
  /**
   * Bound to the main looper, so posted runnables touch views on the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Fallback chart paddings in pixels. getViewMsg replaces all four with dimension resources
   * before the plot size is computed.
   */
  private int leftPadding = 50;
  private int rightPadding = 86;
  private int topPadding = 32;
  private int bottomPadding = 32;

  @Override
  protected int[] getLayoutResource() {
    return new int[]{R.layout.fragment_eq};
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Registers for refreshData. The matching unregister is in onDestroyView, so events only
    // arrive while the view exists.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      LLog.e("eq onHiddenChanged " + hidden);
      // After 200 ms on the main looper, re-reads the current channel and link state from the
      // activity, then rebuilds the tabs and reloads the filters.
      handler.postDelayed(() -> {
        // 当前通道
        currentChannel = ((MainActivity) activity).getCurrentChannel();
        adapter.setIfLink(((MainActivity) activity).isIfLink(), ((MainActivity) activity).getLinkChannel());
        adapter.setCurrentIndex(currentChannel);
        refreshUI();
        getBqfs();
      }, 200);
    }
  }

  @Override
  protected void initializeAdvance(Bundle bundle) {
    // Starts on row 0 with frequency as the edited parameter.
    currentNode = 0;
    selectType = 1;
    initAdapter();

    // Most view arrays are sized from imgMarks, and tvIdViews and tvTypeViews from their own
    // tables. The loop below indexes all of them up to tvDbs.length.
    imgMarkViews = new ImageView[imgMarks.length];
    tvDbViews = new TextView[imgMarks.length];

    tvHzViews = new TextView[imgMarks.length];
    tvQViews = new TextView[imgMarks.length];

    tvIdViews = new TextView[tvIds.length];

    tvTypeViews = new TextView[tvTypes.length];

    // Binds the six views of each row and sends all their clicks to onClick, which tells them
    // apart by identity.
    for (int i = 0; i < tvDbs.length; i++) {
      tvDbViews[i] = rootView.findViewById(tvDbs[i]);
      imgMarkViews[i] = rootView.findViewById(imgMarks[i]);

      tvHzViews[i] = rootView.findViewById(tvHZs[i]);
      tvQViews[i] = rootView.findViewById(tvQs[i]);
      tvIdViews[i] = rootView.findViewById(tvIds[i]);
      tvTypeViews[i] = rootView.findViewById(tvTypes[i]);

      imgMarkViews[i].setOnClickListener(this);
      tvIdViews[i].setOnClickListener(this);
      tvQViews[i].setOnClickListener(this);
      tvHzViews[i].setOnClickListener(this);
      tvDbViews[i].setOnClickListener(this);
      tvTypeViews[i].setOnClickListener(this);
    }


    // Paints the first highlight. bqfItems is still null here, so the changeUI call inside returns
    // without touching the value label.
    changeNodeBg();

    // The chart size is unknown until layout. The listener ignores passes where the width is still
    // 0 and removes itself after the first real one, so getViewMsg runs once.
    mChartView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int width = mChartView.getWidth();
        if (width == 0) {
          return;
        }
        mChartView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getViewMsg();
      }
    });

    // Chart gestures arrive through changeChart.
    mChartView.setChartPointChange(this::changeChart);

    // A long press arms the repeat thread. Returning false leaves it unconsumed, so Android still
    // delivers a click on release, which adds one more single step after time_press is reset.
    mImgAdd.setOnLongClickListener(v -> {
      adjustType = 1;
      onLongClick = true;
      return false;
    });
    mImgSub.setOnLongClickListener(v -> {
      adjustType = 2;
      onLongClick = true;
      return false;
    });

    // Lifting the finger, or a cancelled press, stops the repeat and resets the acceleration.
    // Returning false lets the normal click still run.
    mImgSub.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
        onLongClick = false;
        time_press = 0;
      }
      return false;
    });
    mImgAdd.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
        onLongClick = false;
        time_press = 0;
      }
      return false;
    });

    // A tap resets the acceleration first, so it always takes the smallest step.
    mImgSub.setOnClickListener(v -> {
      time_press = 0;
      btn_peq_sub();
    });
    mImgAdd.setOnClickListener(v -> {
      time_press = 0;
      btn_peq_add();
    });
    // Starts the polling thread. A Thread can only be started once, so initializeAdvance must run
    // only once per fragment instance.
    mThreadLongClick.start();
  }

  /**
   * Recolors every row. The current row's number is red, its selected parameter red and its other
   * parameters white, and all other rows are grey. Frequency, Q and type get the current-row
   * colors only when eqType is 0, while gain and number always do. It ends with changeUI(false),
   * which refreshes the value label without saving.
   */
  private void changeNodeBg() {
    boolean itemEnable = eqType == 0;
    for (int i = 0; i < imgMarks.length; i++) {
      tvHzViews[i].setTextColor(i == currentNode && itemEnable ? (selectType == 1 ? context.getResources().getColor(R.color.action_sheet_red)
          : context.getResources().getColor(R.color.color_fff)) : context.getResources().getColor(R.color.text_color_gray));
      tvQViews[i].setTextColor(i == currentNode && itemEnable ? (selectType == 3 ? context.getResources().getColor(R.color.action_sheet_red) : context.getResources()
          .getColor(R.color.color_fff)) : context.getResources().getColor(R.color.text_color_gray));
      tvTypeViews[i].setTextColor(i == currentNode && itemEnable ? context.getResources().getColor(R.color.color_fff) : context.getResources().getColor(R.color.text_color_gray));
      tvDbViews[i].setTextColor(i == currentNode ? (selectType == 2 ? context.getResources().getColor(R.color.action_sheet_red) : context.getResources().getColor(R.color.color_fff))
          : context.getResources().getColor(R.color.text_color_gray));
      tvIdViews[i].setTextColor(i == currentNode ? context.getResources().getColor(R.color.action_sheet_red) : context.getResources().getColor(R.color.text_color_gray));
      tvIdViews[i].setSelected(i == currentNode);
    }
    changeUI(false);
  }

  /**
   * Updates only the current row's enable mark, red when both the item and the global EQ are
   * enabled, then refreshes the recover button. It needs bqfItems loaded.
   */
  private void changeCurrentNodeBg() {
    if (bqfItems[currentNode].getEnable() == 1&&eqEnable!=0) imgMarkViews[currentNode].setImageResource(R.drawable.ic_red);
    else imgMarkViews[currentNode].setImageResource(R.drawable.ic_gray);

    checkAllBqfIsEnable();
  }

  /**
   * Compares the clicked view against every row. Each view belongs to exactly one row, so only one
   * branch acts.
   */
  @Override
  public void onClick(View v) {
    for (int i = 0; i < tvIdViews.length; i++) {
      if (v == tvIdViews[i]) {
        currentNode = i;
        ((MainActivity) activity).setCurrentNode(currentNode);
        changeNodeBg();
        changeCurrentNodeBg();
      } else if (v == imgMarkViews[i]) {
        currentNode = i;
        ((MainActivity) activity).setCurrentNode(currentNode);
        changeNodeBg();
        changeCurrentNodeBg();

        BqfItem bqfItem = bqfItems[i];
        if (bqfItem == null) continue;
        float gain = bqfItem.getGain();
        if (gain != 0) {
          int enable = bqfItem.getEnable() == 1 ? 0 : 1;
          bqfItem.setEnable(enable);
          ((MainActivity) activity).updateBqf(bqfItem, true);
          ((MainActivity) activity).eqEnable(false);

          changeBqf(currentNode);
          gain = bqfItem.getGain();
          // A disabled filter shows 0.0, but setEnable leaves its stored gain unchanged.
          tvDbViews[i].setText(bqfItem.getEnable() == 0 ? 0.0f + "" : gain + "");
        } else {
          if (!StringUtil.ifGainEnable(bqfItem.getType())) {
            int enable = bqfItem.getEnable() == 1 ? 0 : 1;
            bqfItem.setEnable(enable);
            ((MainActivity) activity).updateBqf(bqfItem, true);
            ((MainActivity) activity).eqEnable(false);
            changeBqf(currentNode);
          }
        }
      } else if (v == tvDbViews[i]) {
        // Tapping dB makes gain the parameter that +/- edits.
        selectType = 2;
        currentNode = i;
        ((MainActivity) activity).setCurrentNode(currentNode);
        changeNodeBg();
        changeCurrentNodeBg();
      } else if (v == tvHzViews[i]) {
        currentNode = i;
        // When eqType is 1 only gain is editable, so Hz and Q taps fall back to selectType 2.
        if (eqType == 1) {
          selectType = 2;
        } else selectType = 1;
        ((MainActivity) activity).setCurrentNode(currentNode);
        changeNodeBg();
        changeCurrentNodeBg();
      } else if (v == tvQViews[i]) {
        if (eqType == 1) {
          selectType = 2;
        } else selectType = 3;

        currentNode = i;
        ((MainActivity) activity).setCurrentNode(currentNode);
        changeNodeBg();
        changeCurrentNodeBg();
      } else if (v == tvTypeViews[i]) {
        currentNode = i;
        ((MainActivity) activity).setCurrentNode(currentNode);
        changeNodeBg();
        changeCurrentNodeBg();
        // The type is changed through a dialog rather than a +/- step.
        changeType();
      }
    }
  }

  /**
   * Shows a list dialog of seven filter types, each paired with the type code that setType stores.
   * Picking one retypes the current item. A gain-capable type with gain 0 is disabled, while a
   * type without gain gets gain 0 and is enabled. The change is saved through changeUI(true), and
   * the dialog is created before the item listener so the listener can dismiss it.
   */
  private void changeType() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);  //先得到构造器
    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_list_view, null);
    TextView tv_title = view.findViewById(R.id.tv_title);
    TextView tv_back = view.findViewById(R.id.tv_back);
    RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
    List<InputSource> channelSources = new ArrayList<>();

    builder.setView(view);
    AlertDialog dialog = builder.create();

    channelSources.add(new InputSource(activity.getString(R.string.biquad_filter_type_peak), 9));
    channelSources.add(new InputSource(activity.getString(R.string.biquad_filter_type_ap1), 0));
    channelSources.add(new InputSource(activity.getString(R.string.biquad_filter_type_ap2), 11));
    channelSources.add(new InputSource(activity.getString(R.string.biquad_filter_type_ls1), 3));
    channelSources.add(new InputSource(activity.getString(R.string.biquad_filter_type_hs1), 4));
    channelSources.add(new InputSource(activity.getString(R.string.biquad_filter_type_ls2), 7));
    channelSources.add(new InputSource(activity.getString(R.string.biquad_filter_type_hs2), 8));

    recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
    ItemAdapter itemAdapter = new ItemAdapter(getContext(), R.layout.item_listview, channelSources);
    itemAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
      InputSource item = (InputSource) adapter.getData().get(position);
      BqfItem bqfItem = bqfItems[currentNode];
      int inputType = item.getInputType();
      bqfItem.setType(inputType);
      if (StringUtil.ifGainEnable(inputType)) {
        if (bqfItem.getGain() == 0) bqfItem.setEnable(0);
      } else {
        bqfItem.setGain(0);
        bqfItem.setEnable(1);
      }
      changeUI(true);
      dialog.dismiss();
    });
    tv_back.setOnClickListener(v -> dialog.dismiss());
    recyclerView.setAdapter(itemAdapter);
    recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
    tv_title.setText(activity.getString(R.string.select_type));
    dialog.show();
    dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Works out the plot area as the chart's measured size minus the dimension paddings; for
   * example, width 800 with paddings 50 and 86 gives a 664 px x axis. The x length is also saved
   * through mDataManager under "xTotalLen" before drawing is enabled.
   */
  private void getViewMsg() {
    leftPadding = getResources().getDimensionPixelSize(R.dimen.chart_left_padding);
    rightPadding = getResources().getDimensionPixelSize(R.dimen.chart_right_padding);
    topPadding = getResources().getDimensionPixelSize(R.dimen.chart_top_padding);
    bottomPadding = getResources().getDimensionPixelSize(R.dimen.chart_bottom_padding);


    int mMeasuredWidth = mChartView.getWidth();
    int mMeasuredHeight = mChartView.getHeight();

    int unitXLen = mMeasuredWidth - leftPadding - rightPadding;
    int unitYLen = mMeasuredHeight - topPadding - bottomPadding;
    mDataManager.saveIntData("xTotalLen", unitXLen);
    mChartView.setxTotalLen(unitXLen);
    mChartView.setyTotalLen(unitYLen);
    mChartView.setIfStartDraw(true);
  }

  /**
   * Gives the chart the frequency axis together with the combined curve allG and the node curve
   * mNodeData. Node circles are only replaced when mBqfItems is non-null, so a null array updates
   * the curves alone.
   */
  public void showChartData(BqfItem[] mBqfItems, float[] mF, float[] allG, float[] mNodeData) {
    mChartView.setLineXY(mF, allG);
    mChartView.setLineXY_node(mF, mNodeData);
    if (mBqfItems != null) {
      mChartView.setCircle(mBqfItems);
    }
    mChartView.setIfStartDraw(true);
  }

  /**
   * Rebuilds the tab labels CH1..CHn only when the activity's output count differs from the last
   * one; for example, a change from 4 to 6 yields CH1..CH6. An equal count leaves the adapter
   * untouched.
   */
  private void initChannels() {
    int channels = ((MainActivity) activity).getOutChSize();
    if (outChSize != channels) {
      outChSize = channels;
      list.clear();
      for (int i = 0; i < outChSize; i++) {
        list.add("CH" + (i + 1));
      }
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Horizontal channel tabs. Tapping one marks it current both locally and in the activity,
   * refreshes the link display and reloads the filter data with getBqfs.
   */
  private void initAdapter() {
    list = new ArrayList<>();
    LinearLayoutManager accLayoutManager = new LinearLayoutManager(activity);
    accLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mRecyclerview.setLayoutManager(accLayoutManager);

    adapter = new ChannelItemAdapter(activity, R.layout.item_channel, list);
    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        EqFragment.this.adapter.setCurrentIndex(position);
        ((MainActivity) activity).setCurrentChannel(position);
        EqFragment.this.adapter.setIfLink(((MainActivity) activity).isIfLink(), ((MainActivity) activity).getLinkChannel());
        getBqfs();
      }
    });
    mRecyclerview.setAdapter(adapter);

  }

  /**
   * Repaints one row from its item. The number is shown 1-based (ID 0 shows 1), Q to three
   * decimals and frequency truncated to whole Hz, and gain is forced to 0 when the item or the
   * global EQ is disabled. Colors follow the same rules as changeNodeBg. The dB view is enabled
   * only for gain-capable types, and the mark is red only when both enable flags are on. A null
   * item leaves the row as it is.
   */
  private void changeBqf(int position) {
    BqfItem bqfItem = bqfItems[position];
    if (bqfItem == null) return;
    float gain = bqfItem.getGain();
    gain = bqfItem.getEnable() == 0||eqEnable==0 ? 0 : gain;
    tvIdViews[position].setText((bqfItem.getID() + 1) + "");
    tvQViews[position].setText(String.format("%.3f", bqfItem.getQ()));
    tvHzViews[position].setText((int) bqfItem.getFreq() + "");
    tvDbViews[position].setText((gain) + "");

    boolean itemEnable = eqType == 0;
    tvHzViews[position].setTextColor(position == currentNode  && itemEnable? (selectType == 1 ? context.getResources().getColor(R.color.action_sheet_red) : context.getResources().getColor(R.color.color_fff))
        : context.getResources().getColor(R.color.text_color_gray));
    tvQViews[position].setTextColor(position == currentNode  && itemEnable? (selectType == 3 ? context.getResources().getColor(R.color.action_sheet_red) : context.getResources().getColor(R.color.color_fff))
        : context.getResources().getColor(R.color.text_color_gray));
    tvTypeViews[position].setTextColor(position == currentNode  && itemEnable? context.getResources().getColor(R.color.color_fff) : context.getResources().getColor(R.color.text_color_gray));

    tvDbViews[position].setTextColor(position == currentNode ? (selectType == 2 ? context.getResources().getColor(R.color.action_sheet_red) : context.getResources().getColor(R.color.color_fff))
        : context.getResources().getColor(R.color.text_color_gray));
    tvIdViews[position].setTextColor(position == currentNode ? context.getResources().getColor(R.color.action_sheet_red) : context.getResources().getColor(R.color.text_color_gray));

    int type = bqfItem.getType();
    if (StringUtil.ifGainEnable(type)) {
      tvDbViews[position].setEnabled(true);
    } else {
      tvDbViews[position].setEnabled(false);
    }
    if (bqfItem.getEnable() == 1&&eqEnable!=0) imgMarkViews[position].setImageResource(R.drawable.ic_red);
    else imgMarkViews[position].setImageResource(R.drawable.ic_gray);
    tvIdViews[position].setSelected(position == currentNode);
    tvTypeViews[position].setText(context.getResources().getString(StringUtil.parseChType(type)));
  }

  /**
   * Reloads all state held by the activity: the item array, the global enable flag and the EQ
   * mode. It then asks the activity to redraw the chart and repaints the rows, the recover button
   * and the highlight. It must run before any +/- or chart edit, since those index bqfItems
   * without a null check.
   */
  private void getBqfs() {
    bqfItems = ((MainActivity) activity).getmBqfItems();
    eqEnable = ((MainActivity) activity).getEqEnable();
    eqType = ((MainActivity) activity).getEqType();
    mImgDown.setVisibility(eqType == 0 ? View.VISIBLE : View.GONE);
    mImgUp.setVisibility(eqType == 0 ? View.VISIBLE : View.GONE);

    mTvEqMode.setText(eqType == 0 ? activity.getString(R.string.eq_peq) : activity.getString(R.string.eq_geq));
    mTvEqMode.setTextColor(eqType == 0 ? getResources().getColor(R.color.action_sheet_red) : getResources().getColor(R.color.text_color_gray));

    if (eqType == 1) selectType = 2;

    ((MainActivity) activity).showChartData();
    // The fixed 31 matches the row view arrays.
    for (int i = 0; i < 31; i++) {
      changeBqf(i);
    }
    checkAllBqfIsEnable();
    changeNodeBg();
  }

  /**
   * Steps the selected parameter of the current item up one notch and saves it with
   * changeUI(true). It runs on the main thread for taps and on mThreadLongClick while a button is
   * held. At an upper limit, the frequency and Q branches return early and skip the save.
   */
  public void btn_peq_add() {
    time_press += 1;
    BqfItem bqfItem = bqfItems[currentNode];
    switch (selectType) {
      case 1:
        mValue = bqfItem.getFreq();
        // Above 100 Hz the step is 1% (1000 becomes 1010), and at or below it the step is 1 Hz (50
        // becomes 51). The result is capped at Constant.MaxFreq().
        if (mValue >= Constant.MaxFreq()) {
          mValue = Constant.MaxFreq();
          return;
        }
        if (mValue > 100) {
          mValue = mValue + mValue / 100;
        } else {
          mValue = mValue + 1;
        }
        if (mValue > Constant.MaxFreq()) mValue = Constant.MaxFreq();
        // An item with ID 32 may not rise above the activity's getlFreq() value.
        if (bqfItem.getID() == 32) {
          float frq = ((MainActivity) activity).getlFreq();
          if (mValue >= frq) mValue = frq;
        }
        bqfItem.setFreq(mValue);
        break;
      case 2:

        mValue = bqfItem.getGain();
        // A disabled item starts from 0 dB, which matches its displayed value, and it is marked
        // enabled before the type check.
        if (bqfItem.getEnable() == 0) mValue = 0;
        bqfItem.setEnable(1);

        if (!StringUtil.ifGainEnable(bqfItem.getType())) return;

        if (mValue >= 20) {
          mValue = 20;
          return;
        }

        // Steps 1 to 20 add 0.1 dB, steps 21 to 100 add 0.3 and later steps add 1. At the thread's
        // 100 ms rate, that gives 2 s of fine steps before the first speed-up.
        if (time_press > 100) {
          mValue += 1;
        } else if (time_press > 20) {
          mValue += 0.3f;
        } else mValue += 0.1f;
        if (mValue > 20) {
          mValue = 20;
        }

        // Rounds to one decimal to remove float drift; a sum like 2.39999 becomes
        // round(23.9999)=24, then "2.4", then 2.4. Locale.US keeps '.' as the separator so
        // Float.parseFloat can read the text.
        mValue = Math.round(mValue * 10);
        mValue = Float.parseFloat(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(mValue / 10));
        bqfItem.setGain(mValue);
        break;
      case 3:

        mValue = bqfItem.getQ();
        if (mValue >= 28.852) return;

        // Q first grows by 0.001 × time_press and is then multiplied by 10^0.05 ≈ 1.122. For
        // example, 1.000 on the first step becomes 1.001 × 1.122 ≈ 1.1231, which truncates to
        // 1.123.
        mValue = mValue + 0.001f * time_press;

        if (mValue > 28.852) mValue = 28.852f;
        double x = Math.log10(mValue);
        //4、求出基于10的x次幂
        double y = Math.pow(10, x + 0.05);
        //5、保证在最小最大范围内
        mValue = (float) y;
        if (mValue >= 28.852) mValue = 28.852f;

        // Truncates, rather than rounds, to three decimals, the same precision as the %.3f
        // display.
        mValue = (int) (mValue * 1000) / 1000f;
        bqfItem.setQ(mValue);
        break;
    }
    changeUI(true);
  }

  /**
   * Mirror of btn_peq_add that steps down. No branch returns at the lower limit, so a step taken
   * at the floor still saves the clamped value.
   */
  public void btn_peq_sub() {
    time_press += 1;
    BqfItem bqfItem = bqfItems[currentNode];
    switch (selectType) {
      case 1:

        mValue = bqfItem.getFreq();
        // The frequency floor is 20 Hz. Above 100 Hz, 1000 becomes 990; below it, 50 becomes 49;
        // and 20 goes to 19, which is clamped back to 20.
        if (mValue <= 20) {
          mValue = 20;
        }
        if (mValue > 100) {
          mValue = mValue - mValue / 100;
        } else {
          mValue = mValue - 1;
        }
        if (mValue < 20) mValue = 20;
        // An item with ID 31 may not drop below the activity's gethFreq() value.
        if (bqfItem.getID() == 31) {
          float frq = ((MainActivity) activity).gethFreq();
          if (mValue <= frq) mValue = frq;
        }
        bqfItem.setFreq(mValue);
        break;
      case 2:


        mValue = bqfItem.getGain();
        if (bqfItem.getEnable() == 0) mValue = 0;
        bqfItem.setEnable(1);

        if (!StringUtil.ifGainEnable(bqfItem.getType())) return;

        if (mValue <= -20) {
          mValue = -20;
        }

        // Same press-count acceleration as in btn_peq_add, with a floor of −20 dB.
        if (time_press > 100) {
          mValue -= 1;
        } else if (time_press > 20) {
          mValue -= 0.3f;
        } else mValue -= 0.1f;
        if (mValue < -20) {
          mValue = -20;
        }

        mValue = Math.round(mValue * 10);
        mValue = Float.parseFloat(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(mValue / 10));
        bqfItem.setGain(mValue);
        break;
      case 3:

        mValue = bqfItem.getQ();
        // Q is multiplied by 10^-0.05 ≈ 0.891 per step, with no press-count term, and is floored
        // at 0.404. For example, 1.000 becomes 0.8913, which truncates to 0.891.
        if (mValue <= .404) mValue = .404f;

        double x = Math.log10(mValue);
        //4、求出基于10的x次幂
        double y = Math.pow(10, x - 0.05);

        //5、保证在最小最大范围内
        mValue = (float) y;
        if (mValue <= .404) mValue = .404f;
        mValue = (int) (mValue * 1000) / 1000f;
        bqfItem.setQ(mValue);
        break;
    }
    changeUI(true);
  }

  /**
   * Optionally saves the current item to the activity. Then, on the UI thread, it writes the
   * selected parameter to the value label (whole Hz, gain with dB, or Q to three decimals) and
   * repaints that row. The item is captured before posting, so a later node change does not
   * redirect the pending update.
   */
  private void changeUI(boolean ifSave) {
    if (bqfItems == null) return;
    BqfItem bqfItem = bqfItems[currentNode];
    if (ifSave) {
      ((MainActivity) activity).updateBqf(bqfItem, true);
      ((MainActivity) activity).eqEnable(false);
    }
    activity.runOnUiThread(() -> {
      switch (selectType) {
        case 1:
          float frq = bqfItem.getFreq();
          mTvValue.setText(((int) frq) + "Hz");
          break;
        case 2:
          float gain = bqfItem.getGain();
          mTvValue.setText(gain + "dB");
          break;
        case 3:
          float Q = bqfItem.getQ();
          mTvValue.setText(String.format("%.3f", Q));
          break;
      }
      changeBqf(currentNode);
    });
  }

  /**
   * Sets the recover button from every item except the last two. An enabled item counts as active
   * if it has nonzero gain or a type without gain. With any active item the button is selected and
   * labeled Bypass_EQ; otherwise it shows Restore_EQ. The selected flag later picks the recover
   * dialog title and is passed to eqBypass.
   */
  private void checkAllBqfIsEnable() {
    if (bqfItems == null) return;
    boolean ifAllDefault = true;
    for (int i = 0; i < bqfItems.length - 2; i++) {
      BqfItem bqfItem = bqfItems[i];
      if (bqfItem == null) continue;
      if (bqfItem.getEnable() == 1) {
        if (bqfItem.getGain() != 0) ifAllDefault = false;
        if (!StringUtil.ifGainEnable(bqfItem.getType())) ifAllDefault = false;
      }
    }
    mTvRecover.setSelected(!ifAllDefault);
    mTvRecover.setText(activity.getString(ifAllDefault ? R.string.Restore_EQ : R.string.Bypass_EQ));
  }

  /**
   * Delivered on the main thread. REFRESH_UI reloads only when the activity reports page 3.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void refreshData(MsgEvent msgEvent) {
    int type = msgEvent.getType();
    switch (type) {
      case MsgType.REFRESH_UI:
        if (((MainActivity) activity).getCurrentPage() == 3) {
          refreshUI();
          getBqfs();
        }
        break;
    }
  }

  private void refreshUI() {
    initChannels();
  }

  /**
   * Applies a chart gesture to the current item, but only while that item is flagged selected.
   * With ifMove, x is a 0–1 position on a log axis and f = 20 × 10^(3x), so x = 0.5 gives about
   * 632 Hz, while y is the gain itself. Otherwise x and y are offsets from the item's current
   * point.
   */
  @Override
  public void changeChart(float x, float y, boolean ifMove, boolean save) {
    BqfItem bqfItem = bqfItems[currentNode];
    if (!bqfItem.isIfSelected()) return;
    float newFreq = x;
    float newGain = y;
    if (ifMove) {
      newFreq = (float) (20 * (Math.pow(10, Math.log10(1000) * newFreq)));
    } else {
      float freq = bqfItem.getFreq();
      float gain = bqfItem.getGain();
      // Turns the current frequency into a 0–100 position as log10(f/20)/3 × 100, so 200 Hz gives
      // 33.3. x is added in these units (times 1.5 at 100 Hz and below) and converted back; for
      // example, 1000 Hz (56.6) with x = 1 gives 57.6, about 1071 Hz.
      float startX = (float) ((Math.log10(freq / 20)) / Math.log10(1000) * 100);
      newFreq = startX + x;
      if (freq > 100)
        newFreq =
            (float) (20 * (Math.pow(10, Math.log10(1000) * newFreq / 100))); else newFreq =
            (float) (20 * (Math.pow(10, Math.log10(1000) * (float) (startX + x * 1.5) / 100)));

      if (bqfItem.getEnable() != 1) gain = 0;
      // The y offset is subtracted from the displayed gain, which is 0 for a disabled item.
      newGain = gain - y;
    }
    if (newFreq > Constant.MaxFreq()) newFreq = Constant.MaxFreq();
    if (newFreq < 20) newFreq = 20;

    // Same one-decimal rounding as the +/- gain steps.
    newGain = Math.round(newGain * 10);
    newGain = Float.parseFloat(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(newGain / 10));

    // Frequency is written only in peg mode or for index 31 and above; otherwise the gesture
    // changes gain alone. Index 31 is kept at or above gethFreq() and index 32 at or below
    // getlFreq(), the same limits the +/- steps apply by ID.
    if (bqfItem.isPegMode() || currentNode >= 31) {

      int freq = Math.round(newFreq);
      LLog.e("freq/gain/x/y", freq + "/" + newGain + "/" + x + "/" + y);
      if (currentNode == 31) {
        float maxFreq = ((MainActivity) activity).gethFreq();
        if (freq <= maxFreq) freq = (int) maxFreq;
      } else if (currentNode == 32) {
        float minFreq = ((MainActivity) activity).getlFreq();
        if (freq >= minFreq) freq = (int) minFreq;
      }
      bqfItem.setFreq(freq);
    }
    if (newGain > 20) {
      newGain = 20;
    }
    if (newGain < -20) {
      newGain = -20;
    }

    // Gain is clamped to ±20, zeroed for types without gain and stored only for IDs below 31. Any
    // nonzero result enables the item.
    if (!StringUtil.ifGainEnable(bqfItem.getType())) newGain = 0;
    if (bqfItem.getID() < 31) {
      bqfItem.setGain(newGain);
    }

    if (newGain != 0) bqfItem.setEnable(1);

    // With save false the row repaints, but nothing is sent to the activity.
    changeUI(save);
  }

  /**
   * Handles the header buttons. Up cycles the edited parameter 1→3→2→1 and down cycles 1→2→3→1;
   * both are ignored when eqType is 1 and repaint without saving. The mode label switches eqType
   * right away through the activity, and recover and reset open confirmation dialogs.
   */
  public void onBindClick(View view) {
    switch (view.getId()) {
      case R.id.tv_recover:
        showRecoverAlert();
        break;

      case R.id.img_up:
        if (eqType == 1) return;
        if (selectType == 1) {
          selectType = 3;
        } else selectType -= 1;
        changeUI(false);
        break;

      case R.id.img_down:
        if (eqType == 1) return;
        if (selectType == 3) {
          selectType = 1;
        } else selectType += 1;
        changeUI(false);
        break;
      case R.id.tv_eq_mode:
        int type = eqType == 0 ? 1 : 0;
        ((MainActivity) activity).changeEqType(type);
        break;

      case R.id.tv_reset:
        showResetAlert();
        break;
    }
  }

  /**
   * Confirmation dialog whose OK dismisses it and calls eqReset on the activity; cancel and back
   * only dismiss.
   */
  private void showResetAlert() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);  //先得到构造器
    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
    TextView tv_title = view.findViewById(R.id.tv_title);
    TextView tv_ok = view.findViewById(R.id.tv_ok);
    TextView tv_cancel = view.findViewById(R.id.tv_cancel);
    TextView tv_back = view.findViewById(R.id.tv_back);
    tv_title.setText(activity.getString(R.string.ResetEQ));
    tv_cancel.setText(activity.getString(R.string.cancel));
    tv_ok.setText(activity.getString(R.string.ok));
    builder.setView(view);
    builder.setTitle("");
    AlertDialog dialog = builder.create();
    tv_ok.setOnClickListener(v -> {
      dialog.dismiss();
      ((MainActivity) activity).eqReset();
    });
    tv_cancel.setOnClickListener(v -> dialog.dismiss());
    tv_back.setOnClickListener(v -> dialog.dismiss());

    dialog.show();
    dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Builds a confirmation for switching to the other mode. From mode 0 the title is dialog_peq_geq
   * and OK requests 1; otherwise it shows dialog_geq_peq and requests 0. finalType holds the
   * choice because the lambda needs an effectively final value.
   */
  private void showEqModeAlert() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);  //先得到构造器
    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
    TextView tv_title = view.findViewById(R.id.tv_title);
    TextView tv_ok = view.findViewById(R.id.tv_ok);
    TextView tv_cancel = view.findViewById(R.id.tv_cancel);
    TextView tv_back = view.findViewById(R.id.tv_back);

    int type = 0;
    if (eqType == 0) {
      tv_title.setText(activity.getString(R.string.dialog_peq_geq));
      type = 1;
    } else {
      tv_title.setText(activity.getString(R.string.dialog_geq_peq));
      type = 0;
    }
    tv_cancel.setText(activity.getString(R.string.cancel));
    tv_ok.setText(activity.getString(R.string.ok));
    builder.setView(view);
    builder.setTitle("");
    final AlertDialog dialog = builder.create();
    final int finalType = type;
    tv_ok.setOnClickListener(v -> {
      ((MainActivity) activity).changeEqType(finalType);
      dialog.dismiss();
    });
    tv_cancel.setOnClickListener(v -> dialog.dismiss());
    tv_back.setOnClickListener(v -> dialog.dismiss());

    dialog.show();
    dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * The title and action follow the button's selected flag set by checkAllBqfIsEnable. When
   * selected, the title is dialog_sfztsyjh and OK calls eqBypass(true); otherwise it is
   * dialog_sfhfsyjh and OK calls eqBypass(false).
   */
  private void showRecoverAlert() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);  //先得到构造器
    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
    TextView tv_title = view.findViewById(R.id.tv_title);
    TextView tv_ok = view.findViewById(R.id.tv_ok);
    TextView tv_cancel = view.findViewById(R.id.tv_cancel);
    TextView tv_back = view.findViewById(R.id.tv_back);
    if (mTvRecover.isSelected()) tv_title.setText(activity.getString(R.string.dialog_sfztsyjh)); else tv_title.setText(activity.getString(R.string.dialog_sfhfsyjh));
    tv_cancel.setText(activity.getString(R.string.cancel));
    tv_ok.setText(activity.getString(R.string.ok));
    builder.setView(view);
    builder.setTitle("");
    AlertDialog dialog = builder.create();
    tv_ok.setOnClickListener(v -> {
      ((MainActivity) activity).eqBypass(mTvRecover.isSelected());
      dialog.dismiss();
    });
    tv_cancel.setOnClickListener(v -> dialog.dismiss());
    tv_back.setOnClickListener(v -> dialog.dismiss());

    dialog.show();
    dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width_380), ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  // Repeats add/sub every 100 ms while the +/- button is held down
  private Thread mThreadLongClick = new Thread(() -> {
    // Clears the press counter once when the thread starts; later resets come from taps and finger
    // release.
    time_press = 0;
    // This loop runs until onDestroy interrupts the thread. Every 100 ms it checks onLongClick and,
    // while it is set, calls btn_peq_add or btn_peq_sub on this thread rather than the main thread.
    // That is why changeUI posts its view updates with runOnUiThread.
    while (true) {
      if (onLongClick) {
        // adjustType holds the last long-pressed button: 1 adds, and any other value subtracts.
        if (adjustType == 1) {
          btn_peq_add();
        } else {
          btn_peq_sub();
        }
      }
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        return;
      }
    }
  });

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the repeat thread. An interrupt during sleep lands in the catch and returns. One that
    // arrives while a step is running leaves the interrupt flag set, so the next sleep throws at
    // once.
    mThreadLongClick.interrupt();
  }

}
