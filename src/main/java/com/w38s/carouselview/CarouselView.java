/*
 * Settings stored by the setters take effect only when show() runs; it installs the adapter,
 * rebuilds the dots and restarts auto-play. After that, scroll events drive the state. Each idle
 * scroll state updates currentItem and recolours the dots, and every scroll step rescales pages
 * when scaling is on. Auto-play runs on a main-thread Handler, is stopped on detach and is
 * restarted on attach once an adapter exists.
 */
package com.w38s.carouselview;

import app.carousel.CarouselAlignment;
import app.carousel.IndicatorAnimation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;

/*
 * A horizontal paging carousel: size pages inflated from one layout resource and filled by the
 * listener, an optional snap to one page, auto-play every few seconds, pages scaled down away from
 * the centre, and a row of dots under it marking the current page.
 */
public class CarouselView extends LinearLayout {

    public interface CarouselViewListener {
        /**
         * Called for each page view as it is bound; position runs from 0 to size - 1.
         */
        void onBindView(View view, int position);
    }

    /**
     * Milliseconds between auto-play steps, also used as the delay before the first step.
     */
    private static final long AUTO_PLAY_DELAY = 3500;

    private final RecyclerView recyclerView;
    private final LinearLayout indicator;
    private final LinearLayoutManager layoutManager;
    /**
     * Bound to the main looper so auto-play ticks run on the UI thread, where RecyclerView may be
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null while snapping is off; the scroll listener then falls back to the first fully visible
     * page.
     */
    private PagerSnapHelper snapHelper;
    private CarouselViewListener listener;
    private IndicatorAnimation indicatorAnimation = IndicatorAnimation.THIN_WORM;
    private CarouselAlignment alignment = CarouselAlignment.START;
    /**
     * Page count; it feeds getItemCount and the dot count, so it must be set before show().
     */
    private int size;
    private int resource;
    private int spacing;
    /**
     * Updated by setCurrentItem and whenever scrolling comes to rest; auto-play steps from it.
     */
    private int currentItem;
    private int selectedColor;
    private int unselectedColor = Color.LTGRAY;
    private boolean autoPlay;
    private boolean indicatorHidden;
    private boolean scaleOnScroll;

    /**
     * Scrolls to the next page and reposts itself. It wraps at the end, e.g. size 4 and
     * currentItem 3 gives (3 + 1) % 4 = 0. Once autoPlay is false or there are fewer than two
     * pages, it returns without reposting, so the chain stops.
     */
    private final Runnable autoPlayTick = new Runnable() {
        @Override
        public void run() {
            if (!autoPlay || size < 2) return;
            recyclerView.smoothScrollToPosition((currentItem + 1) % size);
            handler.postDelayed(this, AUTO_PLAY_DELAY);
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Takes the theme's colorAccent for the selected dot, with DKGRAY when the attribute does
        // not resolve.
        selectedColor = MaterialColors.getColor(context, androidx.appcompat.R.attr.colorAccent, Color.DKGRAY);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Lets pages draw into the side padding that CENTER alignment adds.
        recyclerView.setClipToPadding(false);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        int padding = dp(6);
        indicator.setPadding(0, padding, 0, padding);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (scaleOnScroll) scalePages();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Only a resting list decides the current page; positions seen mid-fling are
                // ignored.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                View page = snapHelper != null ? snapHelper.findSnapView(layoutManager) : null;
                // NO_POSITION comes back when no page is fully visible. In that case currentItem
                // and the dots keep their old values.
                int position = page != null ? layoutManager.getPosition(page) : layoutManager.findFirstCompletelyVisibleItemPosition();
                if (position != RecyclerView.NO_POSITION) {
                    currentItem = position;
                    updateIndicator();
                }
            }
        });
    }

    private int dp(int value) {
        // Converts dp to pixels, rounded; at density 2.0, dp(6) is 12 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setIndicatorUnselectedColor(int color) {
        this.unselectedColor = color;
    }

    public void setIndicatorAnimationType(IndicatorAnimation animation) {
        this.indicatorAnimation = animation;
    }

    public void setCarouselOffset(CarouselAlignment alignment) {
        this.alignment = alignment;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setIndicatorHidden(boolean hidden) {
        this.indicatorHidden = hidden;
    }

    public void setScaleOnScroll(boolean scaleOnScroll) {
        this.scaleOnScroll = scaleOnScroll;
    }

    /**
     * Creating the helper only when absent and detaching it before dropping it keeps at most one
     * helper attached to the list.
     */
    public void enableSnapping(boolean enable) {
        if (enable && snapHelper == null) {
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        } else if (!enable && snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
            snapHelper = null;
        }
    }

    public void setCarouselViewListener(CarouselViewListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // Out-of-range indexes are ignored, so with size 0 every call is ignored.
        if (item < 0 || item >= size) return;
        currentItem = item;
        // Jumps without animation and then updates the dots directly, rather than waiting for the
        // scroll listener.
        recyclerView.scrollToPosition(item);
        updateIndicator();
    }

    /* Builds the pages and the dots from the settings given so far; call it after them. */
    public void show() {
        if (alignment == CarouselAlignment.CENTER) {
            // Side padding lets the first and last pages rest in the middle
            recyclerView.post(() -> {
                View first = recyclerView.getChildAt(0);
                int side = first == null ? 0 : Math.max(0, (recyclerView.getWidth() - first.getWidth()) / 2);
                recyclerView.setPadding(side, 0, side, 0);
                if (scaleOnScroll) scalePages();
            });
        }
        recyclerView.setAdapter(new PageAdapter());
        buildIndicator();
        // Removing first keeps repeated show() calls from stacking several tick chains, which
        // would advance pages faster.
        handler.removeCallbacks(autoPlayTick);
        if (autoPlay) handler.postDelayed(autoPlayTick, AUTO_PLAY_DELAY);
    }

    private void scalePages() {
        float center = recyclerView.getWidth() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            // Distance from the centre is taken as a fraction of the list width, capped at 1. The
            // max(1, width) guard avoids division by zero before layout.
            float distance = Math.min(1f, Math.abs(center - childCenter) / Math.max(1f, recyclerView.getWidth()));
            // Scale ranges from 1 at the centre to 0.85 at a full width away. For example, width
            // 1000 and a child centred at 250 gives distance 0.25 and scale 0.9625.
            float scale = 1f - 0.15f * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        // Dots are still created when hidden, so updateIndicator keeps working on them.
        indicator.setVisibility(indicatorHidden || size < 2 ? GONE : VISIBLE);
        for (int i = 0; i < size; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(dp(6), dp(6));
            lp.setMargins(dp(3), 0, dp(3), 0);
            indicator.addView(dot, lp);
        }
        updateIndicator();
    }

    // THIN_WORM: the current dot stretches into a thin bar
    private void updateIndicator() {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            View dot = indicator.getChildAt(i);
            boolean selected = i == currentItem;
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp(3));
            shape.setColor(selected ? selectedColor : unselectedColor);
            dot.setBackground(shape);
            ViewGroup.LayoutParams lp = dot.getLayoutParams();
            // Only THIN_WORM widens the selected dot to 16 dp; any other value leaves every dot 6
            // dp, so only the colour differs.
            lp.width = selected && indicatorAnimation == IndicatorAnimation.THIN_WORM ? dp(16) : dp(6);
            dot.setLayoutParams(lp);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(autoPlayTick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(autoPlayTick);
        // The adapter check restricts restarts to after show(). Removing callbacks first prevents
        // a second chain.
        if (autoPlay && recyclerView.getAdapter() != null) handler.postDelayed(autoPlayTick, AUTO_PLAY_DELAY);
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            if (view.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
                // Each side gets half the spacing, so two neighbours are spacing apart. Integer
                // division drops the remainder, so spacing 5 gives 2 + 2 = 4 px.
                lp.leftMargin += spacing / 2;
                lp.rightMargin += spacing / 2;
            }
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (listener != null) listener.onBindView(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            return size;
        }
    }
}
