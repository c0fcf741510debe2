/*
 * Binds pushed message extras to draggable rows that show the title, content and reception time.
 */
package com.cymenia.cloudparking.ui.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.push.Extras;

public class CPMsgAdapter  extends BaseItemDraggableAdapter<Extras> {

    public CPMsgAdapter() {
        // Starts with null data and the fixed item_cp_msg row layout.
        super(R.layout.item_cp_msg, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Extras item) {
        helper.setText(R.id.txt_item_msg_title, item.getTitle())
                .setText(R.id.txt_item_msg_content, item.getContent())
                .setText(R.id.txt_item_msg_time, item.getReceptionTime());
    }
}
