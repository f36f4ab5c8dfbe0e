/*
 * Shows a two-tab notifications screen in which a ViewPager2 holds a NotificationsFragment and an
 * InfoPageFragment, and a TabLayoutMediator links it to the tabs. Two overflow menu actions, mark
 * all as read and delete, each send a request with ApiClient using parameters and a URL built by
 * prefs, under a loading dialog that cannot be cancelled. When the response reports success, a
 * toast is shown and the notifications fragment registered through setInfoFragment is refreshed.
 * The toolbar up button and the back key both end in one back callback, which plays the reverse of
 * the slide transition chosen by the "animation" intent extra.
 */
package com.w38s;

import app.ui.adapter.TabPagerAdapter;
import app.dialog.DialogBuilder;
import app.data.ApiClient;
import app.data.ItemNavigator;
import app.data.ToastUtil;
import app.dialog.ErrorDialogHelper;

import info.InfoPageFragment;
import info.NotificationsFragment;

import app.widget.LoadingDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends BaseActivity {

    /**
     * Mark-all-as-read overflow item, assigned in onCreateOptionsMenu; the tab listener toggles
     * its visibility.
     */
    MenuItem firstMenuItem;
    /**
     * Delete overflow item, assigned in onCreateOptionsMenu alongside firstMenuItem.
     */
    MenuItem secondMenuItem;
    /**
     * Fragment refreshed after a successful server action; it stays null until setInfoFragment is
     * called.
     */
    NotificationsFragment infoFragment;
    /**
     * Value of the "animation" extra, or "none" when absent; it picks both the opening and the
     * closing transition.
     */
    String animationType;

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose either cancel or
     * delete; the radio group is captured here so the delete handler can read the choice.
     */
    private void showDeleteOptionsDialog() {
        View view = View.inflate(context, R.layout.delete_info_options, null);
        RadioGroup radioGroup = view.findViewById(R.id.radioBtns);

        new DialogBuilder(context)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, InfoActivity::doNothing)
                .setPositiveButton(R.string.delete, (DialogInterface dialog1, int which) -> {
                    onDeleteOptionSelected(radioGroup, dialog1, which);
                })
                .show();
    }

    /**
     * Listener for the cancel button that performs no action of its own.
     */
    private static void doNothing(DialogInterface dialog, int which) {
    }

    /**
     * Any checked id other than radio0 maps to "already_read", including -1 when no button is
     * checked, so delete always sends one of the two types.
     */
    private void onDeleteOptionSelected(RadioGroup radioGroup, DialogInterface dialog, int which) {
        int selectedId = radioGroup.getCheckedRadioButtonId();
        String type;
        if (selectedId == R.id.radio0) {
            type = "all";
        } else {
            type = "already_read";
        }
        deleteNotifications(type);
    }


    /**
     * Sends the delete request for the given type under a blocking loading dialog. Both callbacks
     * dismiss the dialog first. A "success" of true shows a toast and reloads the list, false
     * shows the server's "message", and unparsable JSON or a missing key shows the exception
     * message.
     */
    private void deleteNotifications(String type) {
        LoadingDialog dialog = new LoadingDialog.Builder(context)
                .setMessage(getString(R.string.loading_dialog))
                .setCancelable(false)
                .build();
        dialog.show();

        // The shared request parameters get the extra "type" key, either "all" or "already_read".
        Map<String, String> params = prefs.buildRequestParams();
        params.put("type", type);

        ApiClient api = new ApiClient(this);
        api.request(prefs.buildApiUrl("delete-notifications"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                dialog.dismiss();
                ErrorDialogHelper.showErrorDialog(context, error, false);
            }

            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                try {
                    JSONObject resp = new JSONObject(response);
                    boolean success = resp.getBoolean("success");
                    if (success) {
                        ToastUtil.makeToast(context, getString(R.string.success_delete_all), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
                        reloadInfo();
                    } else {
                        ErrorDialogHelper.showErrorDialog(context, resp.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(context, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * Routing the toolbar up button through the dispatcher lets the registered back callback play
     * the matching exit animation.
     */
    private void onNavigateBackClicked(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    // Each tab gets the custom tab layout and the adapter's title for its position
    private static void configureTab(TabPagerAdapter tabPagerAdapter, TabLayout.Tab tab, int position) {
        tab.setCustomView(R.layout.tab_custom_view);
        tab.setText(tabPagerAdapter.getTitle(position));
    }

    /**
     * Returning true marks the click as handled.
     */
    private boolean onMarkAllReadClicked(MenuItem item) {
        markAllAsRead();
        return true;
    }

    private boolean onDeleteAllClicked(MenuItem item) {
        showDeleteOptionsDialog();
        return true;
    }

    /**
     * Works like deleteNotifications but sends only the base parameters to the mark-as-read
     * endpoint, with its own success toast.
     */
    private void markAllAsRead() {
        LoadingDialog dialog = new LoadingDialog.Builder(context)
                .setMessage(getString(R.string.loading_dialog))
                .setCancelable(false)
                .build();
        dialog.show();

        final Map<String, String> params = prefs.buildRequestParams();
        ApiClient api = new ApiClient(this);
        api.request(prefs.buildApiUrl("notifications-mark-as-read"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                dialog.dismiss();
                ErrorDialogHelper.showErrorDialog(context, error, false);
            }

            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                try {
                    JSONObject resp = new JSONObject(response);
                    boolean success = resp.getBoolean("success");
                    if (success) {
                        ToastUtil.makeToast(context, getString(R.string.success_mark_read), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
                        reloadInfo();
                    } else {
                        ErrorDialogHelper.showErrorDialog(context, resp.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(context, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * Does nothing until a fragment has been registered, so a successful action before
     * registration only shows the toast.
     */
    private void reloadInfo() {
        if (infoFragment != null) {
            infoFragment.onRefresh();
        }
    }

    public void setInfoFragment(NotificationsFragment infoFragment) {
        this.infoFragment = infoFragment;
    }

    /**
     * Every bottom navigation item except notification is handed to ItemNavigator, so tapping the
     * current screen's item does nothing.
     */
    public void menuClickListener(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.notification) {
            ItemNavigator.navigateByMenuItem(this, item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Leaving plays the reverse of the opening transition
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Exit mirrors entry: for example "right" opened with slide_in_right and
                // slide_out_left, so closing uses slide_in_left and slide_out_right. A value of
                // "none" skips both branches and uses the default transition.
                if (animationType.equals("right")) {
                    InfoActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }else if (animationType.equals("left")) {
                    InfoActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                InfoActivity.this.finish();
            }
        });

        setContentView(R.layout.activity_info);

        // Set toolbar as the activity's ActionBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Set up the toolbar navigation click listener
            toolbar.setNavigationOnClickListener(this::onNavigateBackClicked);
        }

        // The null fallback lets the equals checks here and in the back callback run without a
        // null check.
        animationType = getIntent().getStringExtra("animation");
        if (animationType == null) {
            animationType = "none";
        }

        // Applies the entry transition chosen by the launching screen, and does nothing for "none"
        // or any other value.
        if (animationType.equals("right")) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else if (animationType.equals("left")) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        ViewPager2 viewPager2 = findViewById(R.id.view_pager2);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this);
        // Page order fixes the tab positions: the notifications page is position 0 and the info
        // page is position 1.
        tabPagerAdapter.addFragment(NotificationsFragment.newInstance(2), "Info Umum");
        tabPagerAdapter.addFragment(InfoPageFragment.newInstance(), "Info Terkini");
        viewPager2.setAdapter(tabPagerAdapter);

        // attach builds one tab per adapter page, styling each through configureTab.
        new TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> configureTab(tabPagerAdapter, tab, position)).attach();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // The menu actions are hidden while the second tab is shown
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int selectedPosition = tab.getPosition();
                // Relies on onCreateOptionsMenu having already assigned both items. For example,
                // selecting position 1 hides both actions, and returning to position 0 shows them
                // again.
                firstMenuItem.setVisible(selectedPosition != 1);
                secondMenuItem.setVisible(selectedPosition != 1);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // Uncheck the notification item
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        // Each top-level item, and each item of any non-empty submenu, is passed to
        // applyFontToMenuItem.
        Menu menu = bottomNavigation.getMenu();
        MenuItem homeItem = menu.findItem(R.id.notification);
        homeItem.setChecked(false);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem segmentedButtonItem = menu.getItem(i);
            Menu segmentedButtonSubMenu = segmentedButtonItem.getSubMenu();

            if (segmentedButtonSubMenu != null && segmentedButtonSubMenu.size() > 0) {
                for (int j = 0; j < segmentedButtonSubMenu.size(); j++) {
                    applyFontToMenuItem(segmentedButtonSubMenu.getItem(j));
                }
            }

            applyFontToMenuItem(segmentedButtonItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items are added without ids, so each click is handled by its own listener.
        // SHOW_AS_ACTION_NEVER keeps both items in the overflow menu.
        firstMenuItem = menu.add(getString(R.string.mark_all_as_read));
        firstMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        firstMenuItem.setOnMenuItemClickListener(this::onMarkAllReadClicked);

        secondMenuItem = menu.add(getString(R.string.delete_all));
        secondMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        secondMenuItem.setOnMenuItemClickListener(this::onDeleteAllClicked);

        return true;
    }
}
