/*
 * Shows the user's notifications in three swipeable tabs and offers toolbar actions that mark all
 * notifications as read or delete either the read ones or all of them through the server API.
 * onCreate builds a pager of three NotificationsFragment pages and ties it to the tab strip. The
 * delete action goes through a choice dialog whose selection is kept in notificationFilter until
 * the user confirms. Both server calls show a non-cancelable loading dialog, and on success they
 * restart the activity with its own intent so every tab reloads; failures show an error dialog.
 */
package com.w38s;

import app.dialog.DialogBuilder;
import app.dialog.ErrorDialogHelper;

import app.screens.NotificationsFragment;

import app.data.ApiClient;
import app.data.ToastUtil;

import app.widget.LoadingDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.adapter.TabPagerAdapter;

public class NotificationActivity extends BaseActivity {
    /**
     * Server "type" value for the next deletion: onFilterSelected changes it and onDeleteConfirmed
     * reads it.
     */
    String notificationFilter;

    private void showDeleteOptionsDialog() {
        // Reset on every open because the dialog preselects index 0; otherwise a choice left from
        // an earlier cancelled dialog would be sent while the first option shows as checked.
        notificationFilter = "already_read";

        // Order matters: onFilterSelected maps index 0 to "already_read" and any other index to
        // "all".
        String[] options = new String[]{getString(R.string.delete_option_read), getString(R.string.delete_option_all)};

        new DialogBuilder(context)
                .setTitle(R.string.delete_notifications)
                .setSingleChoiceItems(options, 0, this::onFilterSelected)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, NotificationActivity::onDialogCancel)
                .setPositiveButton(R.string.delete, this::onDeleteConfirmed)
                .show();
    }

    private void deleteNotifications(String type) {
        LoadingDialog loadingDialog = new LoadingDialog.Builder(context)
                .setMessage(getString(R.string.please_wait))
                .setCancelable(false)
                .build();

        loadingDialog.show();
        // Session parameters plus "type" make the request body; "type" is either "already_read" or
        // "all".
        Map<String, String> params = appSession.buildRequestParams();
        params.put("type", type);

        new ApiClient(this).request(appSession.buildApiUrl("delete-notifications"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissed first on both paths, so the loading dialog never outlives the
                // response.
                loadingDialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getBoolean("success")) {
                        ToastUtil.makeToast(context, getString(R.string.notifications_deleted), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
                        // Relaunching the same intent and finishing this instance rebuilds the
                        // screen, so each tab fetches its list again after the change.
                        startActivity(getIntent());
                        finish();
                    } else {
                        ErrorDialogHelper.showErrorDialog(context, jsonResponse.getString("message"), false);
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks the "success" key, or when a
                    // failure body lacks "message".
                    ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                ErrorDialogHelper.showErrorDialog(context, error, false);
            }
        });
    }

    /**
     * Example: tapping the second option (which = 1) sets "all"; tapping the first sets
     * "already_read".
     */
    private void onFilterSelected(DialogInterface dialog, int which) {
        notificationFilter = which == 0 ? "already_read" : "all";
    }

    /**
     * Does nothing: the negative button only closes the dialog, and no request is sent.
     */
    private static void onDialogCancel(DialogInterface dialog, int which) {
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteNotifications(notificationFilter);
    }

    /**
     * TabLayoutMediator calls this once per page; the title comes from the adapter at the same
     * position, and each tab gets the tab_dot_layout custom view.
     */
    private static void configureTab(TabPagerAdapter tabPagerAdapter, TabLayout.Tab tab, int position) {
        tab.setText(tabPagerAdapter.getTitle(position));
        tab.setCustomView(R.layout.tab_dot_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = findViewById(R.id.toolbar_top_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ViewPager2 viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this);
        // Pages are added in tab order, and configureTab reads titles back by position, so the
        // order of these calls is the order of the tabs.
        tabPagerAdapter.addFragment(NotificationsFragment.newInstance(2), getString(R.string.all));
        tabPagerAdapter.addFragment(NotificationsFragment.newInstance(0), getString(R.string.unread));
        tabPagerAdapter.addFragment(NotificationsFragment.newInstance(1), getString(R.string.already_read));

        // ViewPager2 keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(tabPagerAdapter);

        // attach() creates the tabs and keeps tab selection and the pager's current page in step.
        new TabLayoutMediator(tabLayout, viewPager, (tab, pos) -> configureTab(tabPagerAdapter, tab, pos)).attach();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        return true;
    }

    /**
     * Same flow as deleteNotifications, but sends only the session parameters to
     * "notifications-mark-as-read".
     */
    private void markAllAsRead() {
        LoadingDialog loadingDialog = new LoadingDialog.Builder(context)
                .setMessage(getString(R.string.please_wait))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        Map<String, String> params = appSession.buildRequestParams();
        new ApiClient(this).request(appSession.buildApiUrl("notifications-mark-as-read"), params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getBoolean("success")) {
                        ToastUtil.makeToast(context, getString(R.string.notifications_read), Toast.LENGTH_SHORT, ToastUtil.TYPE_SUCCESS).show();
                        startActivity(getIntent());
                        finish();
                    } else {
                        ErrorDialogHelper.showErrorDialog(context, jsonResponse.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialogHelper.showErrorDialog(context, Objects.requireNonNull(e.getMessage()), false);
                }
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                ErrorDialogHelper.showErrorDialog(context, error, false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are matched by id; any other item goes to the superclass.
        if (item.getItemId() == R.id.action_read) {
            markAllAsRead();
            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            showDeleteOptionsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
