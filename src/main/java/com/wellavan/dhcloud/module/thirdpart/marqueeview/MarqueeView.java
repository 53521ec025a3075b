/*
 * ViewFlipper that shows one notice summary per child view and cycles through them. updateNotices
 * copies the given list into noticeItems, then refreshViews inflates one child per notice, tags
 * the child with its Notice and attaches a click handler. The handler reports the child's index to
 * the registered listener. Styled attributes are read once in the constructor to set the flip
 * interval and, when given, the in/out animation duration. Flipping runs only when more than one
 * notice is shown; with zero or one it is stopped.
 */
package com.wellavan.dhcloud.module.thirdpart.marqueeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.main.bean.NoticeItem;

import app.display.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends ViewFlipper {
    /**
     * Separate from noticeItems: only setNotices and getNotices touch this list, and refreshViews
     * never reads it.
     */
    private List<? extends CharSequence> notices;
    /**
     * Records whether the layout gave an explicit duration, so the default durations from the
     * animation resources are overridden only in that case.
     */
    private boolean animDurationSet = false;
    private Context context;
    private OnItemClickListener listener;
    /**
     * This list is owned by the view and only ever cleared and refilled, never replaced, so it is
     * never null and callers' lists are never kept.
     */
    private List<NoticeItem.Notice>noticeItems=new ArrayList<>();

    public interface OnItemClickListener {
        /**
         * 给View设置的监听器
         *
         * @param position 点击的下标
         * @param textView 该下标所对应的View
         */
        void onItemClick(int position, View textView);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing defStyleAttr 0 means only the XML attributes and the theme supply values, with
        // the field defaults as fallbacks.
        init(context, attrs, 0);
    }

    private static final int DEFAULT_INTERVAL = 2000;
    private static final int DEFAULT_ANIMATION_DURATION = 500;

    private int flipInterval = DEFAULT_INTERVAL;
    private int animDuration = DEFAULT_ANIMATION_DURATION;
    private int textSize = 14;
    private int textColor = 0xFFFFFFFF;
    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    private boolean autoLoop=false;

    /**
     * Every attribute falls back to the current field value. For example, an absent mvInterval
     * leaves flipInterval at 2000 ms.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        if (notices == null) {
            notices = new ArrayList<>();
        }

        // The TypedArray must be recycled once reading is done, which the code does at the end of
        // this method.
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.MarqueeView, defStyleAttr, 0);

        flipInterval = ta.getInteger(R.styleable.MarqueeView_mvInterval, flipInterval);
        animDurationSet = ta.hasValue(R.styleable.MarqueeView_mvAnimDuration);

        autoLoop = ta.getBoolean(R.styleable.MarqueeView_mvLoop, false);

        animDuration = ta.getInteger(R.styleable.MarqueeView_mvAnimDuration, animDuration);

        if (ta.hasValue(R.styleable.MarqueeView_mvTextSize)) {
            // getDimension returns pixels as a float, and the cast drops the fraction before the
            // DensityUtil conversion.
            textSize = (int) ta.getDimension(R.styleable.MarqueeView_mvTextSize, textSize);
            textSize = DensityUtil.convertPx(this.context, textSize);
        }

        textColor = ta.getColor(R.styleable.MarqueeView_mvTextColor, textColor);

        // Gravity values 0, 1 and 2 map to left, center and right; any other value leaves the
        // default of left plus vertically centred.
        switch (ta.getInt(R.styleable.MarqueeView_mvGravity, 0)) {
            case 0:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 1:
                gravity = Gravity.CENTER;
                break;
            case 2:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }
        ta.recycle();

        // Only the flip interval is pushed to the ViewFlipper here; the animations are attached
        // later, in refreshViews.
        setFlipInterval(flipInterval);
    }

    private void setupAnimations() {

        // The in and out animations are reloaded from resources each time they are set up, so no
        // duration change carries over between refreshes.
        clearAnimation();

        final Animation animIn = AnimationUtils.loadAnimation(this.context,
                R.anim.anim_marquee_in);
        if (animDurationSet) {
            animIn.setDuration(animDuration);
        }
        setInAnimation(animIn);

        final Animation animOut = AnimationUtils.loadAnimation(this.context,
                R.anim.anim_marquee_out);
        if (animDurationSet) {
            animOut.setDuration(animDuration);
        }
        setOutAnimation(animOut);

    }


    /**
     * The whole notice is stored as the view's tag, so code that holds the view can get the Notice
     * back without a lookup.
     */
    private View createItemView(NoticeItem.Notice notice, int index) {

        View contentView = View.inflate(this.context, R.layout.marquee_view_layout, null);

        TextView textView = (TextView) contentView.findViewById(R.id.tv);
        textView.setText(notice.getSummary());
        contentView.setTag(notice);

        return contentView;
    }


    public void clearNotices() {
        // Passing null clears noticeItems through setNoticeItems, and the refresh then removes all
        // children and stops flipping.
        updateNotices(null);

    }

    /**
     * @return 有公告并已重建视图时为 true
     */
    public boolean refreshViews() {
        boolean hasItems = false;
        // Old children are removed before the empty check, so an empty list always leaves the
        // flipper blank.
        removeAllViews();
        if (noticeItems == null || noticeItems.size() == 0) {
            stopFlipping();
            return hasItems;
        }
        setupAnimations();

        for (int i = 0; i < noticeItems.size(); i++) {
            final int position = i;
            final View itemView=createItemView(noticeItems.get(i),i);
            // The captured position equals the child's index, because children are added in list
            // order after removeAllViews.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onItemClick(position,itemView);
                    }
                }
            });
            addView(itemView);
        }

        hasItems = true;
        // Stopping before starting restarts the flip cycle from the new first child. A single
        // notice is shown statically, because flipping to itself would only replay the animation.
        if (noticeItems.size() > 1) {
            stopFlipping();
            startFlipping();
        } else {
            stopFlipping();
        }
        return hasItems;
    }


    /**
     * The list is copied first and then the views are rebuilt, so later changes to the caller's
     * list have no effect until this is called again.
     */
    public void updateNotices(List<NoticeItem.Notice> notices) {
        setNoticeItems(notices);
        refreshViews();
    }

    public List<? extends CharSequence> getNotices() {
        return notices;
    }

    public List<NoticeItem.Notice> getNoticeItems() {
        return noticeItems;
    }
    /**
     * Returns -1 when there are no children, since getCurrentView is then null and indexOfChild
     * finds nothing.
     */
    public int getPosition(){
        View view = getCurrentView();
        // 子视图的 tag 是 Notice，下标取自其在容器中的位置
        return indexOfChild(view);
    }
    public void setNotices(List<? extends CharSequence> notices) {
        this.notices = notices;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.listener = onItemClickListener;
    }

    /**
     * The contents are copied and the field keeps its own list; passing null simply leaves it
     * empty.
     */
    public void setNoticeItems(List<NoticeItem.Notice> notices){
        noticeItems.clear();
        if(null!=notices){
            noticeItems.addAll(notices);
        }
    }
}
