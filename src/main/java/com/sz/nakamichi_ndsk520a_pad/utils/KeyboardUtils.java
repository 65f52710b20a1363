/*
 * Static helpers that show or hide the soft keyboard through the system InputMethodManager, and
 * that decide from a touch position whether a tap fell outside an EditText.
 */
package com.sz.nakamichi_ndsk520a_pad.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested first because the input method opens for the focused view;
            // nothing happens if the service is unavailable.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }
    /**
     * 隐藏键盘
     */
    public static void hintKeyBoards(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        if (imm != null) {
            // Hiding goes through the window token, so any view attached to the window works, not
            // only the focused field.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，
     *
     * @param v     当前的EditText
     * @param event 当前的点击事件
     * @return true:隐藏，false:不隐藏
     */
    public static boolean isShouldHideKeyBord(View v, MotionEvent event) {
        // A null view or a view that is not an EditText never asks for hiding.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Bounds are taken in window coordinates and the comparisons are strict. With left 100
            // and width 200, a touch at x 100 or x 300 counts as outside and returns true.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }
}
