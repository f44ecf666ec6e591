// Stand-in for the support library's RecyclerView (com.android.support:recyclerview-v7), which no
// registry here serves; only the members this project calls. A vertical (or horizontal)
// LinearLayout that makes and binds one view holder per adapter item on setAdapter and on
// notifyDataSetChanged, so the rows are real child views; nothing is recycled or scrolled (a
// layout puts it in a ScrollView).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private Adapter mAdapter;
    private LayoutManager mLayout;
    private ItemAnimator mItemAnimator;
    private final List<ItemDecoration> mItemDecorations = new ArrayList<ItemDecoration>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows lie vertically even before a layout manager is set; the library lays out no rows
        // without one.
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        fillFromAdapter();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        if (layout instanceof LinearLayoutManager) {
            setOrientation(((LinearLayoutManager) layout).getOrientation());
        }
    }

    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    public void addItemDecoration(ItemDecoration decor) {
        mItemDecorations.add(decor);
        fillFromAdapter();
    }

    /**
     * Rows are made again for every item: one view holder each, bound at its position, with the
     * decorations' offsets as margins.
     */
    @SuppressWarnings("unchecked")
    void fillFromAdapter() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            ViewHolder holder = mAdapter.onCreateViewHolder(this, mAdapter.getItemViewType(i));
            mAdapter.onBindViewHolder(holder, i);
            View itemView = holder.itemView;
            LayoutParams lp = itemView.getLayoutParams() instanceof LayoutParams
                    ? (LayoutParams) itemView.getLayoutParams()
                    : generateDefaultLayoutParams();
            if (getOrientation() == VERTICAL) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            Rect offsets = new Rect();
            for (ItemDecoration decor : mItemDecorations) {
                Rect outRect = new Rect();
                decor.getItemOffsets(outRect, itemView, this);
                offsets.left += outRect.left;
                offsets.top += outRect.top;
                offsets.right += outRect.right;
                offsets.bottom += outRect.bottom;
            }
            // This replaces any margins the row's own layout params carried; the library keeps
            // them and adds the decoration offsets as separate insets.
            lp.setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
            addView(itemView, lp);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decor : mItemDecorations) {
            decor.onDraw(c, this);
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.fillFromAdapter();
            }
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public static abstract class LayoutManager {
    }

    public static abstract class ItemAnimator {
    }

    /**
     * getItemOffsets gives the space around each row; onDraw draws into it after the rows.
     */
    public static abstract class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDraw(Canvas c, RecyclerView parent) {
        }
    }
}
