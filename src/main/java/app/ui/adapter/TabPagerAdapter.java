/*
 * Pager adapter backed by three parallel lists that hold the fragment, the subtitle and the title
 * of each page at the same index.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStateAdapter {
    private final List subtitles;
    private final List fragments;
    private final List titles;

    public TabPagerAdapter(androidx.fragment.app.FragmentActivity fragmentManager) {
        super(fragmentManager);
        this.fragments = new ArrayList();
        this.subtitles = new ArrayList();
        this.titles = new ArrayList();
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the instance added earlier rather than making a new one, so each page position
        // maps to one fragment object.
        return (Fragment) this.fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        this.fragments.add(fragment);
        // A null subtitle keeps the three lists the same length, so getSubtitle returns null for
        // pages added here.
        this.subtitles.add(null);
        this.titles.add(title);
    }

    public void addFragmentWithSubtitle(Fragment fragment, String subtitle, String title) {
        // The subtitle argument comes before the title here.
        this.fragments.add(fragment);
        this.subtitles.add(subtitle);
        this.titles.add(title);
    }

    public String getSubtitle(int position) {
        return (String) this.subtitles.get(position);
    }

    public String getTitle(int position) {
        return (String) this.titles.get(position);
    }

    @Override
    public int getItemCount() {
        return this.fragments.size();
    }
}
