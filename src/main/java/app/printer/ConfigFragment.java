/*
 * Displays a money transfer configuration screen: minimum and maximum amounts, amount and account
 * limits, operating hours, per-bank fees and terms text. Callers push the values through the
 * setters, and populate writes them into the inflated layout. populate works only once
 * onCreateView has built rootView and minAmount has been set. onCreateView calls populate itself
 * unless an earlier call already ran; otherwise the caller calls populate again once the data
 * arrives. Rendering ends by hiding the loading view and showing the content view.
 */
package app.printer;

import com.w38s.R;
import app.config.AppPrefs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the transfer limits passed in through setters. populate renders them once the view exists.
 */
public class ConfigFragment extends androidx.fragment.app.Fragment {
    private Activity activity;
    private AppPrefs formatter;
    private View rootView;
    private Long minAmount;
    private Long maxAmount;
    private Long adminFee;
    private String amountLimit;
    private String accountLimit;
    private JSONObject operationalTime;
    private JSONObject banks;
    private JSONObject terms;
    private boolean loaded = false;

    /**
     * Leaves activity and formatter null; onCreateView fills them before populate can get past its
     * rootView check.
     */
    public ConfigFragment() {
    }

    public ConfigFragment(Activity activity) {
        this.activity = activity;
        formatter = AppPrefs.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Later calls get the cached view back, keeping the rows populate already added.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.money_fragment_transfer_config, container, false);
        // A fragment the system recreates comes through the no-argument constructor.
        if (activity == null) {
            activity = requireActivity();
            formatter = AppPrefs.getInstance(activity);
        }

        if (!loaded) {
            populate();
        }

        return rootView;
    }

    /**
     * Define os dados no fragment
     */
    public void populate() {

        // minAmount being set is the readiness signal. amountLimit, accountLimit, operationalTime,
        // banks, terms, maxAmount and adminFee are dereferenced without null checks, so set them
        // before minAmount.
        if (rootView == null || minAmount == null)
            return;

        // Set before rendering so onCreateView will not render again; a second direct call still
        // appends every row a second time.
        loaded = true;

        // Preenche os dados no layout
        ((TextView) rootView.findViewById(R.id.money_transfer_min)).setText(formatter.formatCurrency(minAmount));
        ((TextView) rootView.findViewById(R.id.money_transfer_max)).setText(formatter.formatCurrency(maxAmount));

        String amountLimitText;
        String accountLimitText;

        // "5000000/B" shows the formatted 5000000 followed by " / Bulan": only "H" after the slash
        // gives "Hari", any other suffix gives "Bulan", and no slash defaults to " / Hari". A
        // value such as "5000/" splits into one part, so parts[1] throws, and non-numeric amounts
        // throw NumberFormatException; neither is caught.
        if (amountLimit.contains("/")) {
            final String parts[] = amountLimit.split("/");
            amountLimitText = formatter.formatCurrency(Long.parseLong(parts[0])) + " / " + (parts[1].equals("H") ? "Hari" : "Bulan");
        } else
            amountLimitText = formatter.formatCurrency(Long.parseLong(amountLimit)) + " / Hari";

        ((TextView) rootView.findViewById(R.id.money_amount_limit)).setText(amountLimitText);

        // Same suffix rules as the amount limit, without number formatting: "3/H" becomes "3x /
        // Hari", and "3" alone also becomes "3x / Hari".
        if (accountLimit.contains("/")) {
            final String parts[] = accountLimit.split("/");
            accountLimitText = parts[0] + "x / " + (parts[1].equals("H") ? "Hari" : "Bulan");
        } else
            accountLimitText = accountLimit + "x / Hari";

        ((TextView) rootView.findViewById(R.id.money_account_limit)).setText(accountLimitText);

        LinearLayout featureContainer = rootView.findViewById(R.id.money_operational_time);

        // Iterated inside the try below, after the terms rows; each key becomes one label, and its
        // string value becomes the other.
        Iterator<String> keys = operationalTime.keys();

        try {

            TextView titleView = rootView.findViewById(R.id.money_tos_title);
            titleView.setText(terms.getString("title"));
            LinearLayout contentContainer = rootView.findViewById(R.id.money_tos_content);

            // terms must have a "title" string and a "contents" array. Each array entry
            // becomes one row.
            JSONArray contents = terms.getJSONArray("contents");

            for (int i = 0; i < contents.length(); i++) {
                View reg = View.inflate(activity, R.layout.money_transfer_info_row, null);
                ((TextView) reg.findViewById(R.id.text1)).setText(contents.getString(i));
                contentContainer.addView(reg);
            }


            while (keys.hasNext()) {
                String k = keys.next();

                View reg = View.inflate(activity, R.layout.money_transfer_key_value, null);
                ((TextView) reg.findViewById(R.id.text1)).setText(k);
                ((TextView) reg.findViewById(R.id.text2)).setText(operationalTime.getString(k));
                featureContainer.addView(reg);
            }

            LinearLayout feeContainer = rootView.findViewById(R.id.money_bank_fee);

            keys = banks.keys();

            while (keys.hasNext()) {
                String key = keys.next();

                Object obj = banks.get(key);

                // Entries whose value is not an object are skipped; object entries need "name" and
                // "fee". A fee of 6500 with adminFee 1000 shows the formatted 7500.
                if (obj instanceof JSONObject) {
                    View resumItem = View.inflate(activity, R.layout.money_transfer_key_value, null);
                    ((TextView) resumItem.findViewById(R.id.text1)).setText(banks.getJSONObject(key).getString("name"));
                    ((TextView) resumItem.findViewById(R.id.text2)).setText(formatter.formatCurrency(banks.getJSONObject(key).getLong("fee") + adminFee));
                    feeContainer.addView(resumItem);
                }
            }


        } catch (JSONException e) {
            // A missing or mistyped field stops rendering at that point and keeps the rows already
            // added; the content is still revealed below.
            e.printStackTrace();
        }

        rootView.findViewById(R.id.money_config_loading).setVisibility(View.GONE);
        rootView.findViewById(R.id.money_config_content).setVisibility(View.VISIBLE);

    }


    public void setAccountLimit(String accountLimit) {
        this.accountLimit = accountLimit;
    }

    public void setAmountLimit(String amountLimit) {
        this.amountLimit = amountLimit;
    }

    public void setBanks(JSONObject banks) {
        this.banks = banks;
    }

    public void setAdminFee(Long adminFee) {
        this.adminFee = adminFee;
    }


    public void setMaxAmount(Long maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMinAmount(Long minAmount) {
        this.minAmount = minAmount;
    }

    public void setOperationalTime(JSONObject operationalTime) {
        this.operationalTime = operationalTime;
    }

    public void setTerms(JSONObject terms) {
        this.terms = terms;
    }
}
