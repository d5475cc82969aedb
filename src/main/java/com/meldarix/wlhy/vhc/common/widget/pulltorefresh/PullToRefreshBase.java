package com.meldarix.wlhy.vhc.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;

/**
 * 可下拉刷新、上拉加载的容器：头部提示 + 内容视图 T + 底部提示。
 * 内容在顶部时下拉、在底部时上拉，拉过 60dp 松手即回调 OnRefreshListener2，直到 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final T refreshableView;
    private final int touchSlop;
    private final float threshold;
    private OnRefreshListener2<T> listener;
    /** 正在拉动的一端（null = 没有在拉） */
    private LoadingLayout pulling;
    private boolean refreshing;
    private float initY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * getResources().getDisplayMetrics().density;
        header = new LoadingLayout(context, R.string.shared_ptr_pull_down, R.string.shared_ptr_release);
        footer = new LoadingLayout(context, R.string.shared_ptr_pull_up, R.string.shared_ptr_release);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容已在顶部，可以下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 内容已在底部，可以上拉 */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** 设置头部（includeStart）和 / 或底部（includeEnd）的提示文字 */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) header.pullLabel = label;
                if (includeEnd) footer.pullLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) header.refreshingLabel = label;
                if (includeEnd) footer.refreshingLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) header.releaseLabel = label;
                if (includeEnd) footer.releaseLabel = label;
            }
        };
    }

    /** 刷新结束，收起提示 */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = null;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initY = ev.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initY;
                if (pulling == null && dy > touchSlop && isReadyForPullStart()) {
                    pulling = header;
                } else if (pulling == null && dy < -touchSlop && isReadyForPullEnd()) {
                    pulling = footer;
                }
                break;
            default:
                break;
        }
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initY = ev.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (pulling == null) {
                    onInterceptTouchEvent(ev);
                }
                if (pulling != null) {
                    pulling.setVisibility(VISIBLE);
                    pulling.setText(pastThreshold(ev) ? pulling.releaseLabel : pulling.pullLabel);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != null && ev.getAction() == MotionEvent.ACTION_UP && pastThreshold(ev)) {
                    refreshing = true;
                    pulling.setVisibility(VISIBLE);
                    pulling.setText(pulling.refreshingLabel);
                    if (listener != null) {
                        if (pulling == header) {
                            listener.onPullDownToRefresh(this);
                        } else {
                            listener.onPullUpToRefresh(this);
                        }
                    }
                } else if (pulling != null) {
                    pulling.setVisibility(GONE);
                    pulling = null;
                }
                return true;
            default:
                return true;
        }
    }

    private boolean pastThreshold(MotionEvent ev) {
        float dy = ev.getY() - initY;
        return pulling == header ? dy >= threshold : -dy >= threshold;
    }

    /** 头部 / 底部的提示行 */
    private static class LoadingLayout extends TextView {
        CharSequence pullLabel;
        CharSequence releaseLabel;
        CharSequence refreshingLabel;

        LoadingLayout(Context context, int pull, int release) {
            super(context);
            pullLabel = context.getString(pull);
            releaseLabel = context.getString(release);
            refreshingLabel = context.getString(R.string.shared_ptr_refreshing);
            setGravity(Gravity.CENTER);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.shared_padding);
            setPadding(0, padding, 0, padding);
            setTextColor(context.getResources().getColor(R.color.shared_hint));
            setVisibility(GONE);
        }
    }
}
