/*
 * Shows grab records as single lines of text in which up to two key substrings are coloured red.
 * Each bind takes the record's text and its two keys. For each key, only its last occurrence in
 * the text is highlighted.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.utils.DataProcessor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GrabRedRecordAdapter extends AppAdapter<DataProcessor.GrabInfoModel> {

    public GrabRedRecordAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppAdapter<DataProcessor.GrabInfoModel>.AppViewHolder {
        public ViewHolder() {
            super(R.layout.item_grab_records_message);
        }

        private final TextView tv_cdItem_record_text = findViewById(R.id.tv_cdItem_record_text);

        /**
         * Both highlights are laid on one SpannableString, so both survive when the text is set.
         * Equal keys are applied once.
         */
        private void setDoubleRedText(String sourceText, String firstRedPart, String secondRedPart, TextView textView) {
            SpannableString spannableString = new SpannableString(sourceText);

            // 处理第一个红色部分（不存在于原文中则不处理）
            setLastOccurrenceSpan(spannableString, sourceText, firstRedPart, Color.RED);

            // 处理第二个红色部分（与第一部分相同时不重复处理）
            if (!firstRedPart.equals(secondRedPart)) {
                setLastOccurrenceSpan(spannableString, sourceText, secondRedPart, Color.RED);
            }

            textView.setText(spannableString);
        }

        private void setLastOccurrenceSpan(SpannableString spannable, String fullText, String targetText, int color) {
            // A null or empty key adds no span.
            if (TextUtils.isEmpty(targetText)) {
                return;
            }

            // 使用正则表达式找到所有匹配的位置
            Pattern pattern = Pattern.compile(Pattern.quote(targetText));
            // Pattern.quote makes the key match literally, so characters such as '.' or '$' in an
            // amount are not read as regex syntax.
            Matcher matcher = pattern.matcher(fullText);

            // 记录最后一个匹配的位置
            int lastStart = -1;
            int lastEnd = -1;

            // Scanning to the end leaves the last match. The key "5" in "5 of 15" colours only the
            // final character, index 6 to 7.
            while (matcher.find()) {
                lastStart = matcher.start();
                lastEnd = matcher.end();
            }

            // 如果找到匹配，设置颜色
            if (lastStart >= 0 && lastEnd > lastStart) {
                // The exclusive-exclusive flag keeps text inserted at either edge of the key from
                // taking on the colour.
                spannable.setSpan(new ForegroundColorSpan(color), lastStart, lastEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        @Override
        public void onBindView(int position) {
            DataProcessor.GrabInfoModel grabInfoModel = getItem(position);
            setDoubleRedText(grabInfoModel.getGrabInfo(), grabInfoModel.getRedKey(), grabInfoModel.getRedKey2(), tv_cdItem_record_text);
        }
    }
}
