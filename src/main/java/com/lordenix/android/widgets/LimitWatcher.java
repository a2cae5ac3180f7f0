/*
 * Strips disallowed characters from an EditText as the user types and shows a toast when it does.
 * onTextChanged reads the whole field and runs it through stringFilter. Only if the result differs
 * does it write the text back, with the cursor at the end. That rewrite fires the watcher again,
 * but the second pass finds nothing to remove and stops.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lordenix.android.R;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LimitWatcher implements TextWatcher {
    private EditText editText;
    private Context context;
    private String originText;

    public LimitWatcher(EditText editText, Context context) {
        this.context = context;
        this.editText = editText;
        this.originText = editText.getText().toString();//这里是为了获取输入的最原始文本

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        L.d("originText = " + originText.toString());
        String filterBefore = editText.getText().toString();//这里获取的原始文本，这里去掉字串的话需要使用editText
        L.d("filterBefore = " + filterBefore.toString());

        String filterAfter = stringFilter(filterBefore);
        L.d("filterAfter = " + filterAfter.toString());

        //确实过滤掉了字符时，才替换输入框内容
        if (!filterBefore.equals(filterAfter)) {
            editText.setText(filterAfter);
            editText.setSelection(filterAfter.length());
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        int lenth = s.length();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        originText = s.toString();
    }

    /**
     * 过滤字串并提示
     **/
    public String stringFilter(String str) throws PatternSyntaxException {
        // Keeps only the CJK ideograph ranges U+4E00–U+9FA5 and U+F900–U+FA2D, ASCII letters,
        // digits, dot, underscore and hyphen; e.g. "a b!" loses the space and "!" and becomes
        // "ab".
        String regEx = "[^\u4E00-\u9FA5\uF900-\uFA2Da-zA-Z0-9._-]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.find()) {
            ToastUtil.show(context, R.string.sorry_only_input_some);
        }
        return m.replaceAll("").trim();

    }
}
