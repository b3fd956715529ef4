/*
 * Binds EmojiBean items to rows inflated from the item_emoji layout for a quick-adapter list. An
 * item with id 0 shows the delete icon as its background, and any other item shows its unicode
 * value as text.
 */
package com.gardera.daxin.ui_im.emoji;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gardera.daxin.R;

import java.util.List;

public class EmojiAdapter extends BaseQuickAdapter<EmojiBean, BaseViewHolder> {


    public EmojiAdapter(@Nullable List<EmojiBean> data, int index, int mStart) {
        super(R.layout.item_emoji, data);
    }

    @Override
    public void convert(BaseViewHolder helper, EmojiBean mEmoticon) {
        // An id of 0 marks the delete entry, so that item gets the delete icon as background
        // instead of emoji text.
        if (mEmoticon.getId() == 0) {
            helper.setBackgroundResource(R.id.et_emoji, R.mipmap.rc_icon_emoji_delete);
        } else {
            helper.setText(R.id.et_emoji, mEmoticon.getUnicodeInt());
        }

    }


}
