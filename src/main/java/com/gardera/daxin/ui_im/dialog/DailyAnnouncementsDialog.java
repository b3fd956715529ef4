/*
 * Shows an announcement dialog. Its HTML content is parsed and bare http or https URLs get
 * clickable spans, and tapped links open in the in-app BrowserActivity. The share button reports
 * to the listener while the close icon dismisses directly; both go through onClick, which builds
 * one AndroidAOP join point on the first click and reaches the handler with the AndroidAOP suffix.
 * shouldShowToday and markShownToday keep a yyyyMMdd day in SPUtils so callers can limit the
 * dialog to once per local calendar day. LinkMovementMethodCompat is one shared touch handler that
 * turns taps on spans into browser launches or span clicks.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.SPUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DailyAnnouncementsDialog {

    public interface OnListener {
        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog);
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        @Nullable
        private OnListener mListener;
        /**
         * Created on the first click and reused; volatile for the double-checked lock in onClick.
         */
        private volatile AndroidAopJoinPoint onClick$$f5e65a44e64f391133cde467337eab8e$$AndroidAOPField;
        private final AppCompatTextView dialog_title_tv;
        private final AppCompatTextView dialog_content_tv;


        public Builder(Context context, String title,String content) {
            super(context);
            setContentView(R.layout.dialog_daily_announcements);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER);

            dialog_title_tv = findViewById(R.id.tv_title);
            dialog_content_tv = findViewById(R.id.tv_content);
            dialog_title_tv.setText(title);

            dialog_content_tv.setMovementMethod(LinkMovementMethodCompat.getInstance());

            setOnClickListener(R.id.tv_share, R.id.dialog_close_iv);

            // Null content is replaced so Html.fromHtml always receives a non-null string.
            if( TextUtils.isEmpty(content)){
                content = "";
            }

            InitManager.getAcceptLanguage(AppApplication.getInstance());


            Spanned html;

            // FROM_HTML_MODE_LEGACY separates block elements such as paragraphs with blank lines;
            // text from <a href> tags already carries URLSpans, which linkifyAnnouncement leaves
            // as they are.
            html = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);

            dialog_content_tv.setText(linkifyAnnouncement(html));
            dialog_content_tv.setMovementMethod(LinkMovementMethodCompat.getInstance());

        }
        /**
         * setTitle and setContent overwrite what the constructor set; setContent uses the text as
         * given, so raw HTML passed here shows literally and bare URLs are not linkified.
         */
        public Builder setTitle(CharSequence text) {
            dialog_title_tv.setText(text);
            return this;
        }


        public Builder setContent(CharSequence text) {
            dialog_content_tv.setText(text);
            return this;
        }



        /**
         * The listener receives only share taps; the close icon dismisses without calling it.
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
        @Override
        @AopKeep(keepName = "onClick")
        @SingleClick(1000L)
        public void onClick(View view) {
            // 首次点击时创建切面连接点，之后复用
            if (onClick$$f5e65a44e64f391133cde467337eab8e$$AndroidAOPField == null) {
                synchronized (this) {
                    // A second check under the lock ensures racing first clicks build a single
                    // join point.
                    if (onClick$$f5e65a44e64f391133cde467337eab8e$$AndroidAOPField == null) {
                        AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_dialog_DailyAnnouncementsDialog$Builder$Invokea2160770683545acbac0ba0adc21784a",
                                Builder.class, "onClick", "onClick$$f5e65a44e64f391133cde467337eab8e$$AndroidAOP", this);
                        point.k = new String[0];
                        point.c_3 = new Class[]{View.class};
                        point.e = new String[]{"view"};
                        point.d = void.class;
                        point.c(new DailyAnnouncementsDialog$Builder$Invokea2160770683545acbac0ba0adc21784a());
                        onClick$$f5e65a44e64f391133cde467337eab8e$$AndroidAOPField = point;
                    }
                }
            }
            onClick$$f5e65a44e64f391133cde467337eab8e$$AndroidAOPField.b(new Object[]{view});
        }

        @AopKeep(keepName = "onClick$$f5e65a44e64f391133cde467337eab8e$$AndroidAOP")
        public final void onClick$$f5e65a44e64f391133cde467337eab8e$$AndroidAOP(View view) {
            int id = view.getId();

            if (id == R.id.tv_share) {
                //分享
                if (mListener != null) {
                    // Share does not dismiss the dialog; the listener decides what happens next.
                    mListener.onConfirm(getDialog());
                }

            }else if (id == R.id.dialog_close_iv) {
                //关闭不分享
                dismiss();
            }

        }
    }

    /**
     * 简单超链接支持：
     * 1) 在 Html -> Spanned 之后，为裸 URL 补上 URLSpan；
     * 2) 使用 LinkMovementMethodCompat，在触摸事件中解析并触发 URLSpan。
     */

    // 预编译正则，比每次创建 Pattern 更高效
    private static final Pattern BARE_URL_PATTERN =
            Pattern.compile("(https?://[^\\s<\"']+)");

    /**
     * 对传入的 HTML 解析结果进行超链接增强：
     * - 继续保留 <a href="...">自定义文字</a>；
     * - 同时为裸 URL（如 https://xxx）也添加 URLSpan，自动变成可点击链接；
     * - 不修改原始字符串，只在 Spannable 上增加 span。
     */
    public static Spannable linkifyAnnouncement(@Nullable Spanned source) {
        // Returns null for null input; otherwise it returns the builder that the helper fills,
        // which may be the source object itself.
        return wrapBareUrlsWithClickableSpans(source);
    }

    /**
     * 仅负责给裸 URL 包裹 URLSpan。
     */
    private static Spannable wrapBareUrlsWithClickableSpans(@Nullable Spanned source) {
        if (source == null) {
            return null;
        }

        // 已是 SpannableStringBuilder 时直接复用，否则复制一份
        SpannableStringBuilder builder;
        // Reusing a SpannableStringBuilder means the new spans land on the caller's object rather
        // than on a copy.
        if (source instanceof SpannableStringBuilder) {
            builder = (SpannableStringBuilder) source;
        } else {
            builder = new SpannableStringBuilder(source);
        }

        String text = builder.toString();
        Matcher matcher = BARE_URL_PATTERN.matcher(text);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String url = matcher.group();

            // 避免在已经有 URLSpan 的范围内再叠加（例如 <a href="...">...</a> 的那部分）
            URLSpan[] existing = builder.getSpans(start, end, URLSpan.class);
            // Any URLSpan overlapping the match, such as one from an <a href> tag whose visible
            // text is itself a URL, causes the match to be skipped, so the tag's own target is
            // kept.
            if (existing != null && existing.length > 0) {
                continue;
            }

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either
            // edge.
            builder.setSpan(new URLSpan(url),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * 记录弹出日期所用的格式
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * 是否需要在今天弹一次公告弹窗
     *
     * 规则：
     * - 只要本地记录中没有“今天的时间”，就需要展示；
     * - SP key: daily_announcements
     */
    public static boolean shouldShowToday() {
        SPUtils sp = SPUtils.getInstance("");
        // SimpleDateFormat uses the default time zone, so the day changes at local midnight.
        String today = DATE_FORMAT.format(new Date());
        String last = sp.getString("daily_announcements", "");
        // Any stored value other than today's formatted day, including the default when nothing
        // was saved, yields true; after markShownToday it yields false until the local date
        // changes.
        return !TextUtils.equals(last, today);
    }

    /**
     * 记录一次“今天已弹出公告弹窗”
     */
    public static void markShownToday() {
        SPUtils sp = SPUtils.getInstance("");
        String today = DATE_FORMAT.format(new Date());
        // Overwrites the single stored day, so only the latest showing is remembered.
        sp.put("daily_announcements", today);

    }

        /**
     * 处理弹窗内容的简单点击行为：
     * 1）TextView.setMovementMethod() 设置为当前 compat 实例；
     * 2）在 onTouchEvent(ACTION_UP) 中解析 URLSpan，用内置浏览器打开。
     */
    public static final class LinkMovementMethodCompat extends LinkMovementMethod {

        /**
         * Lazily created shared instance; every TextView given getInstance uses the same object,
         * which holds no per-view state.
         */
        private static LinkMovementMethodCompat sInstance;

        private LinkMovementMethodCompat() {
            // 私有构造，防止外部 new
        }

        @Override
        public boolean onTouchEvent(@NonNull TextView widget,
                                    @NonNull Spannable buffer,
                                    @NonNull MotionEvent event) {
            int action = event.getAction();

            // Only down and up events are examined; move, cancel and other actions go straight to
            // LinkMovementMethod.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // 计算 TextView 里的偏移
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                // Subtracting padding and adding scroll turns touch coordinates into layout
                // coordinates: a tap at y=50 with top padding 10 and scroll 30 lands at layout
                // y=70.
                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                // Without a layout no text offset can be found, so only the selection is cleared
                // and the base class handles the event.
                if (layout == null) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        Selection.removeSelection(buffer);
                    }
                    return super.onTouchEvent(widget, buffer, event);
                }

                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // An offset equal to the text length means the tap landed past the last character,
                // which is treated like a tap on blank space.
                if (off < 0 || off >= widget.getText().length()) {
                    // 点到空白处
                    if (action == MotionEvent.ACTION_DOWN) {
                        Selection.removeSelection(buffer);
                    }
                    return super.onTouchEvent(widget, buffer, event);
                }

                // When several spans cover off, only links[0] is acted on.
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length > 0) {
                    // The link fires on the up event, so a press that starts elsewhere and ends on
                    // a link still opens it.
                    if (action == MotionEvent.ACTION_UP) {
                        Selection.removeSelection(buffer);

                        ClickableSpan span = links[0];
                        if (span instanceof URLSpan) {
                            String url = ((URLSpan) span).getURL();
                            // URLSpans open in BrowserActivity instead of running the span's own
                            // onClick.
                            BrowserActivity.start(widget.getContext(),url,  "", false, "");
                        } else {
                            // 交给 ClickableSpan 自己处理
                            span.onClick(widget);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // 高亮选中文本
                        int selectionEnd = Selection.getSelectionEnd(buffer);
                        // On down, the link text is selected only when no selection exists yet,
                        // giving a pressed highlight until the up event clears it.
                        if (selectionEnd == -1) {
                            Selection.setSelection(buffer,
                                    buffer.getSpanStart(links[0]),
                                    buffer.getSpanEnd(links[0]));
                        }
                    }
                    // Returning true consumes both down and up on a link, so the base class does
                    // not handle them.
                    return true;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.removeSelection(buffer);
                }
            }

            return super.onTouchEvent(widget, buffer, event);
        }

        public static LinkMovementMethodCompat getInstance() {
            if (sInstance == null) {
                sInstance = new LinkMovementMethodCompat();
            }
            return sInstance;
        }
    }
}
