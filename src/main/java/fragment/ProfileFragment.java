/*
 * Shows one account as a list of label and value rows, each inflated from a row layout into the
 * container found once the view exists. Once that view is created, the fragment hands itself to a
 * hosting AccountActivity. setAccount always keeps the account it is given, but draws rows only
 * when the container is already known. A call made before onViewCreated therefore stores the
 * account and shows nothing until setAccount is called again.
 */
package fragment;

import app.config.UserAccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.w38s.AccountActivity;
import com.w38s.R;

/*
 * Profile tab of the account screen: one label and value row per account detail. It registers
 * itself with AccountActivity once its views exist.
 */
public class ProfileFragment extends Fragment {
    private UserAccount account;
    /**
     * Stays null until onViewCreated looks it up, and setAccount returns early while it is null.
     */
    private LinearLayout rows;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rows = view.findViewById(R.id.profile_rows);
        // Also covers a null activity, since instanceof is false for null; under any other host
        // the fragment simply does not register.
        if (getActivity() instanceof AccountActivity) {
            ((AccountActivity) getActivity()).setProfileFragment(this);
        }
    }

    public void setAccount(UserAccount account) {
        this.account = account;
        if (rows == null) return;
        // Each call rebuilds the list, so calling setAccount twice gives eleven rows, not
        // twenty-two.
        rows.removeAllViews();
        addRow(R.string.profile_name, account.getName());
        addRow(R.string.profile_username, account.getUsername());
        addRow(R.string.profile_email, account.getEmail());
        addRow(R.string.profile_phone, account.getPhone());
        addRow(R.string.profile_gender, account.getGender());
        addRow(R.string.profile_address, account.getAddress());
        addRow(R.string.profile_balance, account.getBalanceStr());
        addRow(R.string.profile_type, account.getType());
        addRow(R.string.profile_status, account.getStatus());
        // String.valueOf turns the count into text, because addRow takes only a String.
        addRow(R.string.profile_total_trx, String.valueOf(account.getTotalTrx()));
        addRow(R.string.profile_reg_date, account.getRegDate());
    }

    private void addRow(int label, String value) {
        // Inflating against rows without attaching gives the row that container's layout
        // parameters; addView then attaches it exactly once.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_row, rows, false);
        ((TextView) row.findViewById(R.id.row_label)).setText(label);
        ((TextView) row.findViewById(R.id.row_value)).setText(value);
        rows.addView(row);
    }
}
