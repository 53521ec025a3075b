/*
 * Shows chat entries as single TextViews and decides when the list follows new messages. The
 * scroll listener set in the constructor sets trackUnread once the user stops away from the
 * bottom. It calls the listener when they stop at the bottom again. notifyDataSetChanged jumps to
 * the last row only while trackUnread is false. trackUnread is public, and nothing in this class
 * sets it back to false.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.main.bean.TCChatEntity;

import java.util.ArrayList;

/**
 * 直播间聊天列表的适配器. 列表停在底部时新消息跟到底; 用户上翻后 trackUnread 为 true,
 * 新消息不再跟随, 翻回底部时通知 onBottomReached.
 */
public class ChatListAdapter extends BaseAdapter {

    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    public boolean trackUnread;
    private final Context context;
    private final ListView listView;
    /**
     * The caller owns this list and it is read live. Callers add entries and then call
     * notifyDataSetChanged.
     */
    private final ArrayList<TCChatEntity> list;
    private OnBottomReachedListener listener;

    public ChatListAdapter(Context context, ListView listView, ArrayList<TCChatEntity> list) {
        this.context = context;
        this.listView = listView;
        this.list = list;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state counts, so the bottom check runs once, where each drag or
                // fling comes to rest.
                if (scrollState != SCROLL_STATE_IDLE) {
                    return;
                }
                // Example: with 20 entries and last visible position 19, 19 >= 19 counts as the
                // bottom; position 15 does not.
                boolean atBottom = view.getLastVisiblePosition() >= getCount() - 1;
                if (!atBottom) {
                    trackUnread = true;
                } else if (trackUnread && listener != null) {
                    listener.onBottomReached();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Skipped when empty, since getCount() - 1 would be -1. The jump runs after super, once
        // the list has taken the new count.
        if (!trackUnread && getCount() > 0) {
            listView.setSelection(getCount() - 1);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TCChatEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflated root is cast to TextView, so item_zhibo_chat must have a TextView as its
        // root.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_zhibo_chat, parent, false));
        TCChatEntity entity = list.get(position);
        view.setText(context.getString(R.string.zhibo_chat_line, entity.getSenderName(), entity.getContent()));
        // 系统提示 (type 4) 与普通消息颜色不同
        view.setTextColor(entity.getType() == 4 ? Color.parseColor("#FFD54F") : Color.WHITE);
        return view;
    }
}
