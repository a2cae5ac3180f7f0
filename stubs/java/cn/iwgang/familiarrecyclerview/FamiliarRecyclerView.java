/*
 * setAdapter wraps the given adapter in WrapAdapter, which orders rows as headers, then the
 * adapter's items or a single empty-view row, then footers, and shifts item positions and the
 * inner adapter's range notices by the header count, redrawing everything where the empty row
 * appears or goes. Headers and footers get negative view types counting down from their own base
 * by index, so onCreateViewHolder can find which view to reuse; each is pulled from its earlier
 * parent first, since a View can have only one parent. Header, footer and empty-view changes
 * redraw the whole list, and only once an adapter is set.
 */
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FamiliarRecyclerView (not the library, which no registry serves): a RecyclerView
 * that shows header views before the adapter's items and footer views after them, an empty view in
 * their place while the adapter has no items, and reports item clicks with the item's position in
 * the adapter (headers not counted). Until the code sets another, the items are laid out in a vertical list.
 */
public class FamiliarRecyclerView extends RecyclerView {
    private static final int TYPE_HEADER = -10000;
    private static final int TYPE_FOOTER = -20000;
    private static final int TYPE_EMPTY = -30000;

    public interface OnItemClickListener {
        void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position);
    }

    public interface OnHeadViewBindViewHolderListener {
        void onHeadViewBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isInitializeInvoke);
    }

    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();
    private View emptyView;
    private boolean retainShowHeadOrFoot;
    private WrapAdapter wrapAdapter;
    private OnItemClickListener onItemClickListener;
    private OnHeadViewBindViewHolderListener onHeadViewBindViewHolderListener;

    public FamiliarRecyclerView(Context context) {
        this(context, null);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    public void addHeaderView(View view) {
        if (!headers.contains(view)) {
            headers.add(view);
            changed();
        }
    }

    public void removeHeaderView(View view) {
        if (headers.remove(view)) {
            changed();
        }
    }

    public void addFooterView(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
            changed();
        }
    }

    public void removeFooterView(View view) {
        if (footers.remove(view)) {
            changed();
        }
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    public int getFooterViewsCount() {
        return footers.size();
    }

    /**
     * Shows the view in place of the items while the adapter has none; with retainShowHeadOrFoot
     * the headers and footers stay around it, else it is shown alone.
     */
    public void setEmptyView(View emptyView, boolean retainShowHeadOrFoot) {
        this.emptyView = emptyView;
        this.retainShowHeadOrFoot = retainShowHeadOrFoot;
        changed();
    }

    /** The adapter position (headers counted) of the last item on screen, or NO_POSITION. */
    public int getLastVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        return lm instanceof LinearLayoutManager ? ((LinearLayoutManager) lm).findLastVisibleItemPosition() : NO_POSITION;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnHeadViewBindViewHolderListener(OnHeadViewBindViewHolderListener listener) {
        onHeadViewBindViewHolderListener = listener;
    }

    private void changed() {
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    private static class FixedHolder extends ViewHolder {
        boolean bound;

        FixedHolder(View view) {
            super(view);
        }
    }

    /** The user's adapter with the headers, footers and empty view around it. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + headerCount(), count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + headerCount(), count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    if (emptyView != null && WrapAdapter.this.inner.getItemCount() == count) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRangeInserted(start + headerCount(), count);
                    }
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    if (emptyView != null && WrapAdapter.this.inner.getItemCount() == 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRangeRemoved(start + headerCount(), count);
                    }
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        private boolean showEmpty() {
            return emptyView != null && inner.getItemCount() == 0;
        }

        private int headerCount() {
            return showEmpty() && !retainShowHeadOrFoot ? 0 : headers.size();
        }

        private int footerCount() {
            return showEmpty() && !retainShowHeadOrFoot ? 0 : footers.size();
        }

        private int middleCount() {
            return showEmpty() ? 1 : inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headerCount() + middleCount() + footerCount();
        }

        @Override
        public int getItemViewType(int position) {
            int h = headerCount();
            int m = middleCount();
            if (position < h) {
                return TYPE_HEADER - position;
            }
            if (position >= h + m) {
                return TYPE_FOOTER - (position - h - m);
            }
            return showEmpty() ? TYPE_EMPTY : inner.getItemViewType(position - h);
        }

        @Override
        public long getItemId(int position) {
            int h = headerCount();
            if (position < h || position >= h + middleCount() || showEmpty()) {
                return NO_ID;
            }
            return inner.getItemId(position - h);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_EMPTY) {
                return new FixedHolder(detached(emptyView));
            }
            if (viewType <= TYPE_HEADER && viewType > TYPE_FOOTER) {
                return new FixedHolder(detached(headers.get(TYPE_HEADER - viewType)));
            }
            if (viewType <= TYPE_FOOTER && viewType > TYPE_EMPTY) {
                return new FixedHolder(detached(footers.get(TYPE_FOOTER - viewType)));
            }
            final ViewHolder holder = inner.onCreateViewHolder(parent, viewType);
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (position != NO_POSITION && onItemClickListener != null) {
                            onItemClickListener.onItemClick(FamiliarRecyclerView.this, v, position - headerCount());
                        }
                    }
                });
            }
            return holder;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof FixedHolder) {
                FixedHolder fixed = (FixedHolder) holder;
                if (position < headerCount() && onHeadViewBindViewHolderListener != null) {
                    onHeadViewBindViewHolderListener.onHeadViewBindViewHolder(holder, position, !fixed.bound);
                }
                fixed.bound = true;
                return;
            }
            inner.onBindViewHolder(holder, position - headerCount());
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) lm;
                final GridLayoutManager.SpanSizeLookup itemSpans = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int h = headerCount();
                        if (position < h || position >= h + middleCount() || showEmpty()) {
                            return grid.getSpanCount();
                        }
                        return itemSpans.getSpanSize(position - h);
                    }
                });
            }
        }
    }

    /** A header, footer or empty view leaves the holder that showed it before. */
    private static View detached(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
