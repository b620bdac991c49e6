/*
 * Lets the user pick a provider from a searchable list and hands the choice back to the calling
 * screen as an activity result. The list comes either from a serialized "OperatorList" extra read
 * in onCreate or from a JSON reply parsed in onResponse, and both paths store it in operators and
 * show it through a ProviderAdapter. Typing in the search box builds a new adapter over a filtered
 * copy, so operators itself stays the full list. Tapping a row puts that provider's fields into a
 * result Intent, sets RESULT_OK and finishes the activity.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.common.MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProvider extends AppCompatActivity implements ResponseListener {

    public ListView operatorList;
    /**
     * Full, unfiltered provider list, replaced as a whole by onResponse or the intent extra and
     * read by the search filter.
     */
    public ArrayList<MediaItem> operators;

    public SearchView searchView;
    /**
     * Shown by the ListView in place of rows whenever the attached adapter is empty, for example
     * when a search matches nothing.
     */
    public RelativeLayout emptyView;

    public Boolean selectionPending = Boolean.FALSE;

    @Override
    public void onResponse(String response, boolean isError) {
        // Only replies without error are handled here; a failed request leaves the list as it
        // was.
        if (!isError) {
            // A reply of exactly "1" is treated as a status code rather than JSON, so an error
            // toast is shown and the list is left as it was.
            if (response.equals("1")) {
                AppUtils.showToast(SelectProvider.this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // A fresh list is built for each reply, so items from an earlier load are
                    // dropped rather than merged.
                    operators = new ArrayList<>();

                    MediaItem operator;
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        String failed_validator1 = jObject.getString("operator_id");
                        String failed_validator2 = jObject.getString("operator_name");
                        String sms = jObject.getString("icon");
                        String pending_validator2 = jObject.getString("validator2");
                        String amount_deduction_option = jObject.getString("data");
                        // A JSON null in validator2 comes back from getString as the text "null",
                        // which is stored as "0" instead.
                        if (pending_validator2.equals("null") || pending_validator2.equals(null)) {
                            pending_validator2 = "0";
                        }

                        ArrayList<String> options = new ArrayList<>();
                        // The data field becomes the options list: empty or "null" in any case
                        // gives no options; otherwise it is split on commas, so "A,B" yields two
                        // entries and "A" yields one.
                        if (!amount_deduction_option.equals("")) {
                            if (!amount_deduction_option.equalsIgnoreCase("null")) {
                                if (amount_deduction_option.contains(",")) {
                                    String[] op = amount_deduction_option.split(",");
                                    for (int o = 0; o < op.length; o++) {
                                        options.add(op[o]);
                                    }
                                } else {
                                    options.add(amount_deduction_option);
                                }
                            }
                        }

                        operator = new MediaItem(failed_validator1, failed_validator2, sms, null, pending_validator2, options);


                        // The provider with operator_id "45" is put at the top of the list; all
                        // others keep the reply's order.
                        if (failed_validator1.equals("45")) {
                            operators.add(0, operator);
                        } else {
                            operators.add(operator);
                        }
                    }
                    // The adapter is replaced only after every element has parsed; a JSONException
                    // part way through skips this line and leaves the previous adapter on screen.
                    operatorList.setAdapter(new ProviderAdapter(SelectProvider.this, R.layout.provider_view, operators));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_provider);

        getSupportActionBar().setTitle(R.string.select_provider);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorList = findViewById(R.id.lvOperators);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);

        // Receive data
        Intent intent = getIntent();
        if (intent.hasExtra("OperatorList")) {
            // Setting operators here gives the search filter a full list to work from.
            operators = (ArrayList<MediaItem>) intent.getSerializableExtra("OperatorList");
            ProviderAdapter adapter = new ProviderAdapter(SelectProvider.this, R.layout.provider_view, operators);
            operatorList.setAdapter(adapter);
            operatorList.setEmptyView(emptyView);

        }

        // Tapping anywhere on the collapsed search view expands it, not just its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ProviderAdapter adapter = null;
                // A non-empty query keeps only providers whose code contains it, ignoring case;
                // for example "tel" matches both "Airtel" and "TELCO". An empty query restores the
                // full list.
                if (newText.length() > 0) {
                    ArrayList<MediaItem> operatorList1 = new ArrayList<>();
                    for (int i = 0; i < operators.size(); i++) {
                        MediaItem operator = operators.get(i);
                        if (operator.code.toLowerCase().contains(newText.toLowerCase())) {
                            operatorList1.add(operator);
                        }
                    }
                    adapter = new ProviderAdapter(SelectProvider.this, R.layout.provider_view, operatorList1);
                } else {
                    adapter = new ProviderAdapter(SelectProvider.this, R.layout.provider_view, operators);
                }
                operatorList.setAdapter(adapter);
                operatorList.setEmptyView(emptyView);
                // Returning false lets the SearchView carry on with its default handling.
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up button behaves like Back, closing this picker without setting a result here.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Renders each provider as a row and turns a tap on that row into this activity's result.
     */
    public class ProviderAdapter extends ArrayAdapter<MediaItem> {
        public Context context;
        public int lRes;
        public ArrayList<MediaItem> providers;

        public ProviderAdapter(Context context, int lRes, ArrayList<MediaItem> providers) {
            super(context, lRes, providers);
            this.context = context;
            this.lRes = lRes;
            this.providers = providers;
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {
            // A new row is inflated on every call; the recycled view v is not reused.
            View vi = LayoutInflater.from(this.context).inflate(this.lRes, null);
            ImageView logo = vi.findViewById(R.id.operator_image);
            TextView operatorName = vi.findViewById(R.id.tvOperator);


            // providers is the same list passed to super, so position i indexes the rows the
            // ListView asked for.
            final MediaItem operator = this.providers.get(i);
            operatorName.setText(operator.code);
            AppUtils.loadAvatarImage(this.context, logo, operator.category);

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Intent names Electricity as its component, but it is only handed back
                    // through setResult and never started; the caller reads the four extras from
                    // it.
                    Intent mIntent = new Intent(SelectProvider.this, Electricity.class);
                    mIntent.putExtra("OperatorID", operator.title);
                    mIntent.putExtra("OperatorName", operator.code);
                    mIntent.putExtra("ElectricityParameter", operator.description);
                    mIntent.putExtra("DataList", operator.tags);
                    // setResult must come before finish so the caller receives RESULT_OK together
                    // with these extras.
                    SelectProvider.this.setResult(RESULT_OK, mIntent);
                    SelectProvider.this.finish();
                }
            });

            ViewUtils.applyClickEffect(vi);
            return vi;
        }
    }
}
