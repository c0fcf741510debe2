// Stand-in for BaseRecyclerViewAdapterHelper 1.9 (com.chad.library.adapter.base.BaseQuickAdapter):
// a RecyclerView adapter that inflates one row layout per item and lets convert() bind it, with a
// header row, a footer row, a load-more row and a fade-in of new rows.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Less than the public BaseQuickAdapter: there is no empty view, and the only entrance animation
 * is a fixed 300 ms fade-in, while the public class offers several animation types and a settable
 * empty view.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected static final int HEADER_VIEW = 0x111;
    protected static final int LOADING_VIEW = 0x222;
    protected static final int FOOTER_VIEW = 0x333;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutResId;

    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;

    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable;
    private int mPageSize;
    /** a request is out and no new data has come since */
    private boolean mLoadingMore;
    private boolean mLoadMoreFailed;

    private boolean mAnimationEnable;
    private int mLastAnimatedPosition = -1;
    private RecyclerView mRecyclerView;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    public T getItem(int position) {
        return mData.get(position);
    }

    /** Replaces the list; a load-more request that was out counts as answered. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadingMore = false;
        mLoadMoreFailed = false;
        mLastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** Asks for the next page when the last row shows and the list holds at least a page. */
    public void openLoadMore(int pageSize) {
        mPageSize = pageSize;
        mLoadMoreEnable = true;
        mLoadingMore = false;
        mLoadMoreFailed = false;
        notifyDataSetChanged();
    }

    /** No more pages: the load-more row goes away until openLoadMore. */
    public void loadComplete() {
        mLoadMoreEnable = false;
        mLoadingMore = false;
        mLoadMoreFailed = false;
        notifyDataSetChanged();
    }

    /** The last request failed: the load-more row says so and a tap on it asks again. */
    public void showLoadMoreFailedView() {
        mLoadingMore = false;
        mLoadMoreFailed = true;
        notifyDataSetChanged();
    }

    public void openLoadAnimation() {
        mAnimationEnable = true;
    }

    public void addHeaderView(View header, int index) {
        if (mHeaderLayout == null) {
            mHeaderLayout = newBox(header.getContext());
        }
        detach(header);
        mHeaderLayout.addView(header, Math.min(index, mHeaderLayout.getChildCount()));
        notifyDataSetChanged();
    }

    public void removeAllHeaderView() {
        if (mHeaderLayout != null) {
            mHeaderLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View footer) {
        if (mFooterLayout == null) {
            mFooterLayout = newBox(footer.getContext());
        }
        detach(footer);
        mFooterLayout.addView(footer);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        if (mFooterLayout != null) {
            mFooterLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    protected int getHeaderLayoutCount() {
        return mHeaderLayout != null && mHeaderLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int getFooterLayoutCount() {
        return mFooterLayout != null && mFooterLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int getLoadMoreCount() {
        return mLoadMoreEnable && mLoadMoreListener != null && !mData.isEmpty()
                && mData.size() >= mPageSize ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getLoadMoreCount() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        int header = getHeaderLayoutCount();
        if (position < header) {
            return HEADER_VIEW;
        }
        int pos = position - header;
        if (pos < mData.size()) {
            return 0;
        }
        pos -= mData.size();
        return pos < getLoadMoreCount() ? LOADING_VIEW : FOOTER_VIEW;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        switch (viewType) {
            case HEADER_VIEW:
                detach(mHeaderLayout);
                return new BaseViewHolder(mHeaderLayout);
            case FOOTER_VIEW:
                detach(mFooterLayout);
                return new BaseViewHolder(mFooterLayout);
            case LOADING_VIEW:
                TextView loading = new TextView(mContext);
                loading.setGravity(Gravity.CENTER);
                int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
                loading.setPadding(pad, pad, pad, pad);
                loading.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new BaseViewHolder(loading);
            default:
                return new BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
                break;
            case LOADING_VIEW:
                bindLoadMore((TextView) holder.itemView);
                break;
            default:
                convert(holder, mData.get(position - getHeaderLayoutCount()));
                break;
        }
    }

    private void bindLoadMore(TextView view) {
        if (mLoadMoreFailed) {
            view.setText("加载失败，点击重试");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoadMoreFailed = false;
                    notifyDataSetChanged();
                }
            });
            return;
        }
        view.setText("正在加载…");
        view.setOnClickListener(null);
        if (!mLoadingMore) {
            mLoadingMore = true;
            // asked after this layout pass, so the listener may change the data at once
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    if (mLoadMoreListener != null) {
                        mLoadMoreListener.onLoadMoreRequested();
                    }
                }
            };
            if (mRecyclerView != null) {
                mRecyclerView.post(request);
            } else {
                view.post(request);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (!mAnimationEnable || holder.getItemViewType() != 0) {
            return;
        }
        int position = holder.getLayoutPosition();
        if (position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(300).start();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
    }

    private static LinearLayout newBox(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return box;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
