package com.gardera.daxin.ui_im.adapter.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.ui_im.DB.ChatSession;
import com.gardera.daxin.ui_im.DB.DateGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The AI chat history drawer: each date group takes a header row followed by one row per session,
 * so a group counts 1 plus its session count.
 */
public final class AiHistoryAdapter extends AppAdapter<DateGroup> {

    /**
     * A header row precedes each date group's session rows.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SESSION = 1;

    private OnItemClickListener mListener;

    public AiHistoryAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Keeps its own copy, so a caller clearing or refilling its list does not change the rows.
     */
    @Override
    public void setData(List<DateGroup> data) {
        super.setData(data == null ? null : new ArrayList<>(data));
    }

    @Override
    public int getItemCount() {
        // Walks every group on each call. Groups of 2 and 3 sessions give 3 + 4 = 7 rows.
        int count = 0;
        for (DateGroup group : getData()) {
            count += 1 + group.getSessionCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a header exactly when it is its group's first row.
        return position == groupStart(position) ? TYPE_HEADER : TYPE_SESSION;
    }

    /**
     * Index of the group that holds the row. For groups of 2 and 3 sessions, row 4 is in group 1.
     */
    private int groupIndex(int position) {
        int start = 0;
        for (int i = 0; i < getData().size(); i++) {
            // The running end of group i, one past its last row.
            start += 1 + getData().get(i).getSessionCount();
            if (position < start) {
                return i;
            }
        }
        // Rows past the end map to the last group, and to -1 when there are no groups.
        return getData().size() - 1;
    }

    /**
     * Row of the header of the group that holds the row.
     */
    private int groupStart(int position) {
        // Groups of 2 and 3 sessions: the second header is row 3, so rows 3 to 6 all return 3.
        int start = 0;
        for (DateGroup group : getData()) {
            int next = start + 1 + group.getSessionCount();
            if (position < next) {
                return start;
            }
            start = next;
        }
        // Past the end this is the total row count.
        return start;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder();
        }
        return new SessionViewHolder();
    }

    public final class HeaderViewHolder extends AppAdapter<DateGroup>.AppViewHolder {

        private final TextView tv_ai_history_date;
        private final TextView tv_ai_history_date_delete;

        private HeaderViewHolder() {
            super(R.layout.item_ai_history_header);
            tv_ai_history_date = findViewById(R.id.tv_ai_history_date);
            tv_ai_history_date_delete = findViewById(R.id.tv_ai_history_date_delete);
        }

        @Override
        public void onBindView(int position) {
            DateGroup group = getItem(groupIndex(position));
            tv_ai_history_date.setText(group.getDate());
            // The group captured at bind time is handed over, so a rebind is what updates it.
            tv_ai_history_date_delete.setOnClickListener(v -> a(this, group, v));
        }

        /**
         * The header's delete was tapped: hands the whole date group to the listener.
         */
        public static void a(HeaderViewHolder holder, DateGroup group, View view) {
            OnItemClickListener listener = holder.listener();
            if (listener != null) {
                listener.onDateDeleteClick(group);
            }
        }

        private OnItemClickListener listener() {
            return mListener;
        }
    }

    public final class SessionViewHolder extends AppAdapter<DateGroup>.AppViewHolder {

        private final TextView tv_ai_history_title;
        private final TextView tv_ai_history_preview;
        private final TextView tv_ai_history_delete;

        private SessionViewHolder() {
            super(R.layout.item_ai_history_session);
            tv_ai_history_title = findViewById(R.id.tv_ai_history_title);
            tv_ai_history_preview = findViewById(R.id.tv_ai_history_preview);
            tv_ai_history_delete = findViewById(R.id.tv_ai_history_delete);
        }

        @Override
        public void onBindView(int position) {
            // The offset past the date header. With groups of 2 and 3, row 4 is index 0 of the
            // second group.
            List<ChatSession> sessions = getItem(groupIndex(position)).getSessions();
            int index = position - groupStart(position) - 1;
            // Rows are counted from getSessionCount while binding reads getSessions. A row outside
            // that list binds nothing more.
            if (index < 0 || index >= sessions.size()) {
                return;
            }
            ChatSession session = sessions.get(index);
            // An empty title shows the untitled label.
            tv_ai_history_title.setText(TextUtils.isEmpty(session.getTitle())
                    ? getString(R.string.s_ai_history_untitled) : session.getTitle());
            String preview = session.getLastMessagePreview();
            tv_ai_history_preview.setText(preview);
            tv_ai_history_preview.setVisibility(TextUtils.isEmpty(preview) ? View.GONE : View.VISIBLE);

            // The whole row opens the session. Both listeners are re-set on each bind so a
            // recycled row acts on the session it shows now.
            getItemView().setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSessionItemClick(session);
                }
            });
            tv_ai_history_delete.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onDeleteClick(session);
                }
            });
        }
    }

    /**
     * Taps in the history: a session row opens it, its delete asks to delete it, and a header's
     * delete asks to delete the whole day.
     */
    public interface OnItemClickListener {

        void onSessionItemClick(ChatSession session);

        void onDeleteClick(ChatSession session);

        void onDateDeleteClick(DateGroup dateGroup);
    }
}
