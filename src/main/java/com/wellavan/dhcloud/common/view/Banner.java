/*
 * Horizontal pager built on a ViewPager it creates and fills itself. setItem and
 * setBannerViewProvider both rebuild the adapter, which exists only once a provider is set. Each
 * page view comes from the provider and is wired to onItemClick, and page changes report the old
 * and new index through onItemChanged. currentPosition tracks the shown page and is restored
 * whenever the adapter is rebuilt.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左右滑动的图片页: 每页的视图由 BannerViewProvider 生成, 点击页面回调 onItemClick
 */
public class Banner extends FrameLayout {

    public interface BannerViewProvider {
        View createView(ViewGroup parent, String data, int position);
    }

    public interface BannerItemClickListener {
        void onItemClick(int clickPosition);

        void onItemChanged(int fromPosition, int toPosition);
    }

    private final ViewPager viewPager;
    private List<String> items = new ArrayList<>();
    private BannerViewProvider viewProvider;
    private BannerItemClickListener itemClickListener;
    private int currentPosition;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Saves the previous page before overwriting it, so swiping from page 2 to page 3
                // reports onItemChanged(2, 3).
                int from = currentPosition;
                currentPosition = position;
                if (itemClickListener != null) {
                    itemClickListener.onItemChanged(from, position);
                }
            }
        });
    }

    public void setItem(List<String> items) {
        // A null list becomes an empty one so getCount returns 0. The list reference itself is
        // kept, so changing that list later needs another setItem call to refresh the pager.
        this.items = items == null ? new ArrayList<String>() : items;
        updateAdapter();
    }

    public void setBannerViewProvider(BannerViewProvider provider) {
        this.viewProvider = provider;
        updateAdapter();
    }

    public void setItemClickListener(BannerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCurrent(int position) {
        // Because currentPosition is updated first, a page change that setCurrentItem triggers
        // reports onItemChanged with equal from and to.
        currentPosition = position;
        viewPager.setCurrentItem(position, false);
    }

    /** 只有图片预览用它, 传 false: 翻页只随手势, 没有自动轮播 */
    public void setAutoScroll(boolean autoScroll) {
    }

    private void updateAdapter() {
        // With no provider set, no adapter is installed and items simply wait, so the two setters
        // work in either order.
        if (viewProvider == null) {
            return;
        }
        // A new adapter each time drops every cached page, so pages are recreated from the current
        // list.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // position is final, so each page's click reports its own index.
                View view = viewProvider.createView(container, items.get(position), position);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
                // The page view itself is returned as the key object, which is why
                // isViewFromObject compares by identity.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Restores the last known page after a rebuild; ViewPager clamps it to the last page when
        // the new list is shorter.
        viewPager.setCurrentItem(currentPosition, false);
    }
}
