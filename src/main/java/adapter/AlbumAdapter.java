/*
 * Shows image items in a grid and keeps the ids the user ticks, in tick order, up to maxCount.
 * getView binds a recycled cell to an item and sets a click listener that edits selectedImages and
 * then reports the new count to the handler. The host reads getSelectedImages when it needs the
 * picks.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellavan.dhcloud.R;

import java.util.ArrayList;

import app.image.ImageLoader;
import app.media.ImageItem;

/**
 * 相册网格: 缩略图和勾选框, 最多选 maxCount 张; 选中数变化时发消息 32769 (arg1 为选中数) 或 32770 (未选)
 */
public class AlbumAdapter extends BaseAdapter {
    private final Context context;
    private final int maxCount;
    private final Handler handler;
    /**
     * setImageItems replaces this list as a whole. Nothing here redraws the grid, so callers call
     * notifyDataSetChanged afterward.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<>();
    /** 选中图片的 id, 按选择顺序 */
    private final ArrayList<String> selectedImages = new ArrayList<>();

    public AlbumAdapter(Context context, int maxCount, Handler handler) {
        this.context = context;
        this.maxCount = maxCount;
        this.handler = handler;
    }

    public void setImageItems(ArrayList<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }

    @Override
    public int getCount() {
        return imageItems.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return imageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        }
        final ImageItem item = imageItems.get(position);
        ImageView imageView = convertView.findViewById(R.id.album_item_image);
        ImageLoader.with(context).load(item.getPath()).centerCrop().into(imageView);
        final CheckBox checkBox = convertView.findViewById(R.id.album_item_check);
        // Cells are recycled, so the check mark is set from selectedImages on every bind rather
        // than kept in the view.
        checkBox.setChecked(selectedImages.contains(item.getId()));
        // A new listener is set on every bind so that the captured item is the one this cell now
        // shows.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImages.contains(item.getId())) {
                    selectedImages.remove(item.getId());
                } else if (selectedImages.size() < maxCount) {
                    selectedImages.add(item.getId());
                } else {
                    Toast.makeText(context, String.format(context.getString(R.string.ZKGJ003703), "" + maxCount), Toast.LENGTH_SHORT).show();
                }
                // The CheckBox toggles itself on click, so its state is forced back to match the
                // list. Example: with maxCount 9 and 9 picked, tapping a tenth shows the toast and
                // leaves that box unchecked.
                checkBox.setChecked(selectedImages.contains(item.getId()));
                // A message is sent after every click, even when the limit blocked the change.
                if (selectedImages.size() > 0) {
                    handler.obtainMessage(32769, selectedImages.size(), 0).sendToTarget();
                } else {
                    handler.sendEmptyMessage(32770);
                }
            }
        });
        return convertView;
    }
}
