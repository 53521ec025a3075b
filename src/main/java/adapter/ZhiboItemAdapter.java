/*
 * Binds live-stream entries to cards in a RecyclerView. onCreateViewHolder inflates
 * item_zhibo_market, and Holder looks up its five views once. onBindViewHolder fills them from the
 * item at each position and picks the state text from live_status. It also sets a click that opens
 * the stream through ZhiboNavigator.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;

import java.util.ArrayList;

import app.image.ImageLoader;
import live.ZhiboNavigator;

/**
 * 直播列表项: 封面, 主题, 主播, 状态 (直播中 / 预告 / 已结束) 与人数或开播时间; 点击进入直播
 */
public class ZhiboItemAdapter extends RecyclerView.Adapter<ZhiboItemAdapter.Holder> {
    private final Context context;
    /**
     * The caller owns this list. After changing it, the caller must notify the adapter.
     */
    private final ArrayList<ZhiboItem> list;

    public ZhiboItemAdapter(Context context, ArrayList<ZhiboItem> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_zhibo_market, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final ZhiboItem item = list.get(position);
        ImageLoader.with(context).load(item.cover_picture)
                .placeholder(ContextCompat.getDrawable(context, R.drawable.banner_default)).into(holder.cover);
        holder.theme.setText(item.theme_content);
        holder.anchor.setText(item.anchor_name);
        // The string compare also covers a null live_status, which falls to the last branch. "1"
        // shows the watch count and "0" shows the reserve time. Any other value shows the ended
        // text with the watch count.
        if ("1".equals(item.live_status)) {
            holder.state.setText(R.string.zhibo_state_live);
            holder.count.setText(String.format(context.getString(R.string.zhibo_persons), item.watch_num));
        } else if ("0".equals(item.live_status)) {
            holder.state.setText(R.string.zhibo_state_notice);
            holder.count.setText(String.format(context.getString(R.string.zhibo_starttime), item.reserve_time));
        } else {
            holder.state.setText(R.string.zhibo_state_end);
            holder.count.setText(String.format(context.getString(R.string.zhibo_persons), item.watch_num));
        }
        // The listener is reset on every bind so it captures the item this recycled holder now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhiboNavigator.openZhiboPlay(context, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Views are looked up once per created holder, so binding makes no findViewById calls.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView theme;
        final TextView anchor;
        final TextView state;
        final TextView count;

        Holder(View view) {
            super(view);
            cover = view.findViewById(R.id.iv_zhibo_cover);
            theme = view.findViewById(R.id.tv_zhibo_theme);
            anchor = view.findViewById(R.id.tv_zhibo_anchor);
            state = view.findViewById(R.id.tv_zhibo_state);
            count = view.findViewById(R.id.tv_zhibo_count);
        }
    }
}
