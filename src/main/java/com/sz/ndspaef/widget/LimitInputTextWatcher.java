package com.sz.ndspaef.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sz.ndspaef.uitls.StringUtil;

/**
 * 预设名输入限制：只留字母、数字、汉字和空格，长度（汉字算 2）不超过设备能存的 19 字节
 */
public class LimitInputTextWatcher implements TextWatcher {
    private static final int MAX_LENGTH = 19;
    private final EditText editText;

    public LimitInputTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        String limited = text.replaceAll("[^a-zA-Z0-9\u4E00-\u9FA5 ]", "");
        while (StringUtil.getChineseLength(limited) > MAX_LENGTH) {
            limited = limited.substring(0, limited.length() - 1);
        }
        if (!limited.equals(text)) {
            editText.setText(limited);
            editText.setSelection(limited.length());
        }
    }
}
