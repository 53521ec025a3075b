/*
 * Lays out a list of GridItem objects as pages of a ViewPager, each page a GridView of pageSize
 * items in columnCount columns, with an optional row of page dots. The constructor reads XML
 * attributes and then inflates the pager and dot bar, sizing the pager from the item layout's
 * height. setData splits the list into pages, gives each page an ItemPageAdapter over the shared
 * list, and ends in setCurrentItem, which builds or clears the dots. Clicks arrive with an index
 * within a page and are shifted by currentPage into an index of the whole list before reaching the
 * listener from setOnItemClickListener.
 */
package com.wellavan.dhcloud.module.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellavan.dhcloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页式网格控件
 */
public class PageGridView<T extends PageGridView.GridItem> extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout dotContainer;

    private int pageSize;        // 列数乘以行数，=列数*行数
    private int dotGravity;      // 指示器对齐方式
    private int columnCount = 0; // 列数
    private int dotMargin;       // 指示器间隔
    private int pagerBackground; // ViewPager的背景
    private int pagerPadding;    // ViewPager的Padding
    private int selectedDotRes;  // 选中指示器图标
    private int normalDotRes;    // 正常指示器图标
    /**
     * Updated by the page-change listener; used to shift click indexes and to find the dot to
     * unselect.
     */
    private int currentPage = 0; // 第x页

    private int dotPaddingLeft;
    private int dotPaddingRight;
    private int dotPaddingTop;
    private int dotPaddingBottom;
    private int dotPadding;

    private boolean dotsVisible;  // 指示器是否可见
    private int dotBackgroundColor;     // 指示器的背景
    /**
     * Item的布局
     */
    private int itemLayoutRes;

    /**
     * Page count from the last setData; 0 before it and for an empty list.
     */
    private int pageCount;
    private List<View> pageViews;
    private List<T> datas;
    private LayoutInflater inflater;
    /**
     * Page asked for through setCurrentItem; setData clamps it to the new page range.
     */
    private int currentItem = 0;
    private View rootView;
    private ItemClickListener itemClickListener;
    private Context context;

    public PageGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public PageGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PageGridView);
        // Values are read by index from R.styleable.PageGridView. The defaults are 8 items per page
        // and 4 columns.
        pageSize = arr.getInteger(R.styleable.PageGridView_pageSize, 8);
        columnCount = arr.getInteger(R.styleable.PageGridView_numColumns, 4);
        dotsVisible = arr.getBoolean(R.styleable.PageGridView_isShowDot, true);
        selectedDotRes = arr.getResourceId(R.styleable.PageGridView_selectedIndicator, R.drawable.shape_dot_selected);
        normalDotRes = arr.getResourceId(R.styleable.PageGridView_unSelectedIndicator, R.drawable.shape_dot_normal);
        dotMargin = arr.getDimensionPixelOffset(R.styleable.PageGridView_dotMargin, 2);
        itemLayoutRes = arr.getResourceId(R.styleable.PageGridView_itemView, R.layout.item_view);
        // 0, 1 and 2 map to left, center and right in initViews.
        dotGravity = arr.getInt(R.styleable.PageGridView_dotGravity, 1);
        dotPaddingLeft = arr.getDimensionPixelOffset(R.styleable.PageGridView_dotPaddingLeft, 0);
        dotPaddingRight = arr.getDimensionPixelOffset(R.styleable.PageGridView_dotPaddingRight, 0);
        dotPaddingTop = arr.getDimensionPixelOffset(R.styleable.PageGridView_dotPaddingTop, 0);
        dotPaddingBottom = arr.getDimensionPixelOffset(R.styleable.PageGridView_dotPaddingBottom, 0);
        // -1 marks the attribute as absent, so initViews uses the four side paddings instead.
        dotPadding = arr.getDimensionPixelOffset(R.styleable.PageGridView_dotPadding, -1);
        dotBackgroundColor = arr.getColor(R.styleable.PageGridView_dotBackground, Color.WHITE);
        pagerBackground = arr.getResourceId(R.styleable.PageGridView_vpBackground, android.R.color.white);
        pagerPadding = arr.getDimensionPixelOffset(R.styleable.PageGridView_vpPadding, 0);
        arr.recycle();
    }

    private void initViews(Context context) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.vp_gridview, this, true);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setBackgroundResource(pagerBackground);
        viewPager.setPadding(pagerPadding, pagerPadding, pagerPadding, pagerPadding);

        //设置ViewPager高度
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Inflated with this view as parent but not attached, so it carries layout params; its
        // root height must be a fixed size, because wrap and match values are negative constants.
        View item = inflater.inflate(itemLayoutRes, this, false);
        int viewHeight = item.getLayoutParams().height;
        // Example: 8 items in 4 columns gives 2 rows; with an 80 px item and 10 px padding the
        // pager is 2*80+20=180 px tall. A pageSize of 10 in 4 columns rounds up to 3 rows.
        int rows = (int) Math.ceil((float) pageSize / columnCount);
        pagerParams.height = rows * viewHeight + 2 * pagerPadding;
        viewPager.setLayoutParams(pagerParams);

        dotContainer = (LinearLayout) rootView.findViewById(R.id.ll_dot);
        // Any other value leaves the container's gravity as inflated.
        if (dotGravity == 0) {
            dotContainer.setGravity(Gravity.LEFT);
        } else if (dotGravity == 1) {
            dotContainer.setGravity(Gravity.CENTER);
        } else if (dotGravity == 2) {
            dotContainer.setGravity(Gravity.RIGHT);
        }
        if (dotPadding != -1) {
            dotContainer.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
        } else {
            dotContainer.setPadding(dotPaddingLeft, dotPaddingTop, dotPaddingRight, dotPaddingBottom);
        }
        dotContainer.setBackgroundColor(dotBackgroundColor);
    }

    /**
     * Returns the list given to setData, or null before it.
     */
    public List<T> getDatas() {
        return datas;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Builds one dot per page, so it must run after pageCount is set, and currentItem must be
     * below pageCount because its dot is read directly.
     */
    public void refreshDots() {
        if (dotContainer.getChildCount() > 0) {
            dotContainer.removeAllViews();
        }
        //添加圆点指示器
        for (int i = 0; i < pageCount; i++) {
            // The dot is inflated without a parent and then added; the cast below requires the
            // v_dot view in R.layout.dot to sit inside a RelativeLayout.
            dotContainer.addView(inflater.inflate(R.layout.dot, null));
            ImageView dot = (ImageView) dotContainer.getChildAt(i).findViewById(R.id.v_dot);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dot.getLayoutParams();
            params.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
            dot.setImageResource(normalDotRes);
        }
        ImageView selectedDot = (ImageView) dotContainer.getChildAt(currentItem).findViewById(R.id.v_dot);
        selectedDot.setImageResource(selectedDotRes);
        // Replaces any earlier listener; each selection turns the dot at currentPage back to
        // normal before marking the new one.
        viewPager.setOnPageChangeListener(new SimplePageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ImageView oldDot = (ImageView) dotContainer.getChildAt(currentPage).findViewById(R.id.v_dot);
                oldDot.setImageResource(normalDotRes);
                ImageView newDot = (ImageView) dotContainer.getChildAt(position).findViewById(R.id.v_dot);
                newDot.setImageResource(selectedDotRes);
                currentPage = position;
            }
        });
    }

    /**
     * Builds the pager and dot bar anew; the new size affects the pager height and pages built by a
     * later setData call.
     */
    public void setPageSize(Context context, int pageSize) {
        this.pageSize = pageSize;
        // Removes the whole inflated tree so initViews can inflate it again; the old pager and its
        // pages go with it, so items show only after setData runs again.
        removeAllViews();
        initViews(context);
    }

    /**
     * Also decides whether dots are shown, so setData calls it last, once pageCount is known.
     */
    public void setCurrentItem(int position) {
        this.currentItem = position;
        viewPager.setCurrentItem(position);
        // Dots are dropped when hidden by attribute or with one page or none; the listener then
        // only tracks currentPage for click offsets.
        if (!dotsVisible || pageCount <= 1) {
            if (dotContainer.getChildCount() > 0) {
                dotContainer.removeAllViews();
            }
            viewPager.setOnPageChangeListener(new SimplePageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                }
            });
        } else {
            //需要显示分页指示器
            refreshDots();
        }
    }

    public void setData(List<T> list) {
        datas = list;
        // Example: 10 items with pageSize 8 gives 2 pages; an empty list gives 0.
        pageCount = (int) Math.ceil(datas.size() * 1.0 / pageSize);
        // Clamps the earlier selection to the new range; with 0 pages the min gives -1 and the max
        // lifts it to 0.
        currentItem = Math.max(0, Math.min(currentItem, pageCount - 1));
        pageViews = new ArrayList<>();
        GridView gridView;
        ItemPageAdapter<T> adapter;
        currentPage = 0;
        for (int i = 0; i < pageCount; i++) {
            gridView = new GridView(context);
            gridView.setNumColumns(columnCount);
            gridView.setOverScrollMode(OVER_SCROLL_NEVER);
            // Each adapter holds the full list and shows only the slice for its page index.
            adapter = new ItemPageAdapter<>(context, datas, i, pageSize);
            gridView.setAdapter(adapter);
            pageViews.add(gridView);
            //添加点击事件监听，点击事件重新组织
            adapter.setClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Example: item 2 on page 1 with pageSize 8 becomes index 10 of the list.
                    position = position + currentPage * pageSize;
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
        viewPager.setAdapter(new PageListAdapter(pageViews));
        setCurrentItem(currentItem);
    }

    /**
     * 分页适配器
     *
     * @param <T>
     */
    class ItemPageAdapter<T extends GridItem> extends BaseAdapter {

        private LayoutInflater inflater;
        private List<T> items;
        private int pageIndex;
        private int pageSize;
        private ItemClickListener clickListener;

        public ItemPageAdapter(Context context, List<T> list, int page, int size) {
            inflater = LayoutInflater.from(context);
            this.items = list;
            this.pageIndex = page;
            this.pageSize = size;
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            // A full page while more items follow this page, otherwise the remainder. Example with
            // 10 items and pageSize 8: page 0 shows 8, page 1 shows 10-8=2.
            return items.size() > (pageIndex + 1) * pageSize ? pageSize : (items.size() - pageIndex * pageSize);
        }

        @Override
        public Object getItem(int i) {
            // Maps the in-page position into the shared list.
            return items.get(i + pageIndex * pageSize);
        }

        @Override
        public long getItemId(int i) {
            return i + pageIndex * pageSize;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ItemViewHolder holder;
            // A recycled row is reused through its holder; the three child views are optional and
            // checked for null below.
            if (view == null) {
                // As an inner class the adapter uses the grid's itemLayoutRes, so every page
                // inflates the same item layout.
                view = inflater.inflate(itemLayoutRes, viewGroup, false);
                holder = new ItemViewHolder();
                holder.itemView = view;
                holder.iconView = (ImageView) view.findViewById(R.id.im_item_icon);
                holder.nameView = (TextView) view.findViewById(R.id.tv_item_name);
                holder.countView = (TextView) view.findViewById(R.id.tv_item_count);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }
            int p = pageIndex * pageSize + i;
            if (holder.nameView != null) {
                holder.nameView.setText(items.get(p).getItemName());
            }
            if (holder.iconView != null) {
                // The item binds its own icon and count, so each GridItem decides how its image
                // and number are shown.
                items.get(p).setIcon(holder.iconView);
            }
            if (holder.countView != null) {
                items.get(p).setCount(holder.countView);
            }
            items.get(p).setItemView(holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // Reports the in-page index; the listener set in setData adds the page
                        // offset.
                        clickListener.onItemClick(i);
                    }
                }
            });
            return view;
        }

        /**
         * Caches the child lookups so recycled rows skip findViewById.
         */
        class ItemViewHolder {
            public View itemView;
            public ImageView iconView;
            public TextView nameView;
            public TextView countView;
        }
    }

    /**
     * Serves the page views built in setData; each view doubles as its own key object.
     */
    class PageListAdapter extends PagerAdapter {

        private List<View> pages;

        public PageListAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are removed from the pager but kept in the list, so a page scrolled back into
            // view is re-added as the same GridView.
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, matching instantiateItem returning the view itself.
            return view == object;
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Items fill their own row: the grid supplies the name text, and the item binds icon, count
     * and the row root.
     */
    public interface GridItem {
        String getItemName();

        void setIcon(ImageView target);

        void setCount(TextView countView);

        void setItemView(View itemView);
    }

    /**
     * ItemPageAdapter passes an index within its page; the grid passes an index into the whole
     * list.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Empty callbacks so subclasses override only onPageSelected.
     */
    class SimplePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }
}
