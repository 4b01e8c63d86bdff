/*
 * Lists chat rooms in item_chatroom rows showing only the room name. The room id stays in the item
 * and is reachable through getItem.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import com.zalvonex.doctor.chat.ChatRoomBeans;
import com.zalvonex.doctor.R;

public class FindChatRoomAdapter extends RowAdapter<ChatRoomBeans> {

	public FindChatRoomAdapter(List<ChatRoomBeans> list, Context context) {
		super(context, list, R.layout.item_chatroom);
	}

	@Override
	protected void bind(View v, ChatRoomBeans e, int position) {
		text(v, R.id.chatroom_name_tv, e.getName());
	}
}
