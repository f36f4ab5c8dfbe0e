/*
 * Turns a JSON banner description into a paged slideshow. fromJson reads the display settings and
 * one slide per item. bind() adds one ImageViewerFragment page per slide, styles or hides the dots
 * indicator, and starts or cancels an auto-advance loop. The loop is a self-reposting Runnable on
 * the Handler that moves one page every autoPlayDelay milliseconds and wraps to the first page
 * after the last. It does not advance while the shared SectionRenderer's last callback name is
 * onStop, onPause or onDestroy.
 */
package app.home;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.w38s.R;

import app.screens.ImageViewerFragment;
import app.ui.adapter.SectionRenderer;
import app.ui.adapter.TabPagerAdapter;

public class BannerSlider {

    public static class BannerConfig extends ImageViewerFragment.SlideShow {

        public boolean showIndicator;
        public String indicatorColor;
        public boolean autoPlay;
        public int autoPlayDelay;

        /**
         * Every key is required, and a missing one makes the getter throw JSONException. The
         * "scale_type" value is stored in the inherited title field and handed to each slide
         * fragment.
         */
        public static BannerConfig fromJson(JSONObject object) throws JSONException {
            BannerConfig config = new BannerConfig();
            config.title = object.getString("scale_type");
            config.indicatorColor = object.getString("indicator_color");
            config.showIndicator = object.getBoolean("show_indicator");
            config.autoPlay = object.getBoolean("auto_play");
            config.autoPlayDelay = object.getInt("auto_play_delay");
            JSONArray items = object.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                ImageViewerFragment.SlideShow.Slide slide = new ImageViewerFragment.SlideShow.Slide();
                slide.imageUrl = items.getJSONObject(i).getString("image");
                slide.link = items.getJSONObject(i).getString("url");
                config.slides.add(slide);
            }
            return config;
        }
    }

    private final SectionRenderer appState;
    private final BannerConfig config;
    private final ViewPager2 pager;
    private final DotsIndicator indicator;
    /**
     * Pending auto-play runnables stay queued on this handler until they are removed, either here
     * or by the holder of this public field.
     */
    public final Handler handler;

    public BannerSlider(SectionRenderer appState, ViewPager2 pager, DotsIndicator indicator, BannerConfig config) {
        this.appState = appState;
        this.config = config;
        this.pager = pager;
        this.indicator = indicator;
        // The no-argument Handler binds to the current thread's Looper. The slider must therefore
        // be built on the UI thread for the page changes to run there.
        handler = new Handler();
    }

    private void startAutoPlay() {
        // Clears earlier posts so a repeated bind() does not run two loops. Two loops would move
        // the pager twice per delay.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // startAutoPlay runs whenever there are two or more slides. When autoPlay is
                // false, the first tick neither advances nor reposts, so the loop ends there.
                if (config.autoPlay) {
                    // callbackName must be non-null. While paused, the runnable still reposts
                    // itself, so advancing resumes on its own once the callback name changes.
                    if (!appState.callbackName.equals("onStop") &&
                            !appState.callbackName.equals("onPause") &&
                            !appState.callbackName.equals("onDestroy")) {
                        goToPage(pager.getCurrentItem() + 1);
                    }
                    // Reposting from inside run() keeps the loop going. The delay is read from
                    // config on every tick.
                    handler.postDelayed(this, config.autoPlayDelay);
                }
            }
        }, config.autoPlayDelay);
    }

    private void goToPage(int page) {
        // Wraps past the end. With 3 slides, page 2 plus 1 gives 3, which becomes 0.
        if (page >= config.slides.size()) {
            page = 0;
        }
        pager.setCurrentItem(page, true);
    }

    public void bind() {
        TabPagerAdapter adapter = new TabPagerAdapter((FragmentActivity) appState.activity);
        for (ImageViewerFragment.SlideShow.Slide slide : (ArrayList<ImageViewerFragment.SlideShow.Slide>) config.slides) {
            adapter.addFragment(ImageViewerFragment.newInstance(config.title, slide), "");
        }
        pager.setAdapter(adapter);

        // The dots only make sense with two or more pages. A single slide hides the indicator even
        // when showIndicator is set.
        if (config.showIndicator && config.slides.size() > 1) {
            indicator.setViewPager2(pager);
            indicator.setVisibility(View.VISIBLE);

            int color;
            // Dark mode always uses the theme primary color and ignores the configured one. A
            // non-empty color must be in a format Color.parseColor accepts, or it throws
            // IllegalArgumentException.
            if (appState.repository.isDarkMode() ||
                    config.indicatorColor.isEmpty()) {
                color = appState.activity.getResources().getColor(R.color.md_theme_primary);
            } else {
                color = Color.parseColor(config.indicatorColor);
            }
            indicator.setSelectedDotColor(color);
            indicator.setDotsColor(color);
        } else {
            indicator.setVisibility(View.GONE);
        }

        if (config.slides.size() > 1) {
            startAutoPlay();
        } else {
            // Cancels any loop left from an earlier bind with more slides.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
