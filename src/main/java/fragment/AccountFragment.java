/*
 * The setters keep each value in a shared state object and also write it to a view when that view
 * exists. The account and settings are carried to SettingsActivity when its row is tapped. The
 * menu JSON is turned into adapter rows, with malformed entries skipped, and a fixed settings row
 * is appended.
 */
package fragment;

import app.config.AppPrefs;
import app.config.MenuItemModel;
import app.config.UserAccount;
import app.ui.adapter.MenuAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.w38s.AccountActivity;
import com.w38s.NotificationActivity;
import com.w38s.R;
import com.w38s.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Dashboard tab of the account screen: subtitle, badge and unread count, the server's account menu
 * and a settings row. AccountActivity pushes the state; the fragment registers itself with it once
 * its views exist.
 */
public class AccountFragment extends Fragment {

    /**
     * Holds the latest values pushed in; account and settings are read only when the settings row
     * opens.
     */
    public static class AccountFragmentState {
        public UserAccount account;
        public String settings;
        public String subtitle;
        public String badge;
        public JSONArray menu;
        public int unreadCount;
    }

    /**
     * A plain field, so its values last only as long as this fragment instance.
     */
    private final AccountFragmentState state = new AccountFragmentState();
    private TextView subtitleView;
    private TextView badgeView;
    private TextView unreadView;
    private RecyclerView list;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subtitleView = view.findViewById(R.id.account_subtitle);
        badgeView = view.findViewById(R.id.account_badge);
        unreadView = view.findViewById(R.id.account_unread);
        list = view.findViewById(R.id.account_menu);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Registers only once the views exist, so pushes from the activity can reach them.
        if (getActivity() instanceof AccountActivity) {
            ((AccountActivity) getActivity()).setAccountFragment(this);
        }
    }

    public void setAccount(UserAccount account) {
        state.account = account;
    }

    public void setSettingsData(String settings) {
        state.settings = settings;
    }

    public void setBadge(String badge) {
        state.badge = badge;
        if (badgeView != null) {
            badgeView.setText(badge);
            // A null or empty badge hides the view rather than showing a blank label.
            badgeView.setVisibility(badge == null || badge.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public void setSubtitle(String subtitle) {
        state.subtitle = subtitle;
        if (subtitleView != null) subtitleView.setText(subtitle);
    }

    public void setUnreadCount(int unreadCount) {
        state.unreadCount = unreadCount;
        if (unreadView != null) {
            // The {COUNT} placeholder in the string resource is replaced with the number, e.g. 3
            // becomes "3".
            unreadView.setText(getString(R.string.unread_notification_count).replace("{COUNT}", String.valueOf(unreadCount)));
            unreadView.setOnClickListener(v -> startActivity(new Intent(getActivity(), NotificationActivity.class)));
        }
    }

    // Each entry: title (or label), url, and optional icon and description; a settings row ends the list
    public void setMenuItems(JSONArray menu) {
        state.menu = menu;
        // Before the views exist, the menu is only stored.
        if (list == null) return;
        MenuAdapter adapter = new MenuAdapter(requireActivity());
        adapter.setOnItemClickListener(position ->
                AppPrefs.getInstance(requireActivity()).openLink(adapter.getItem(position).getAction()));
        for (int i = 0; i < menu.length(); i++) {
            try {
                JSONObject entry = menu.getJSONObject(i);
                MenuItemModel item = new MenuItemModel();
                // The title falls back to label. An entry lacking both, or lacking url, throws and
                // is skipped, and the remaining entries still load.
                item.setTitle(entry.has("title") ? entry.getString("title") : entry.getString("label"));
                item.setDescription(entry.optString("description", ""));
                // Turns a relative icon path into a full URL; a missing icon is passed on as "".
                item.setImageUrl(AppPrefs.getInstance(requireActivity()).ensureAbsoluteUrl(entry.optString("icon", "")));
                item.setAction(entry.getString("url"));
                adapter.addItem(item);
            } catch (JSONException ignored) {
            }
        }
        MenuItemModel settings = new MenuItemModel();
        settings.setTitle(getString(R.string.settings));
        settings.setIconRes(R.drawable.settings);
        // The settings row carries its own click listener and a local drawable, not a URL.
        settings.setOnClickListener(v -> openSettings());
        adapter.addItem(settings);
        list.setAdapter(adapter);
    }

    private void openSettings() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        // Extras are added only when set, so SettingsActivity may receive neither.
        if (state.account != null) intent.putExtra("account", state.account);
        if (state.settings != null) intent.putExtra("settings", state.settings);
        startActivity(intent);
    }
}
