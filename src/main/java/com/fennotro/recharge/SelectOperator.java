/*
 * Shows a grid of operators for one service type and passes the chosen operator on. The caller
 * either supplies a ready list in the "ServiceType" and "OperatorList" extras, or supplies only
 * "ServiceType". In the second case, onCreate sends an operator request, and onResponse fills the
 * list and starts one OperatorIconTask per operator to fetch its icon in the background. The
 * activity's operators list and the adapter's items list are kept as separate objects: each update
 * rebuilds operators and then copies all of it into adapter.items before notifying the grid. A tap
 * either opens the next DTH screen or returns the operator to the caller as a result.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ImageItem;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOperator extends AppCompatActivity implements ResponseListener {
    /**
     * Set from the "ServiceType" extra. When that extra is absent it stays empty, so no request is
     * sent and taps match no branch.
     */
    public String serviceType = "";
    public ArrayList<ImageItem> operators;
    public GridView operatorGrid;
    public RelativeLayout emptyView;
    public OperatorAdapter adapter;
    public CardView heavyRefreshCard, mobileDthCard, wrongRechargeCard, dthBookingCard;
    public LinearLayout contentLayout;
    /**
     * Read from the intent only in the fetch branch. It decides whether a DTH tap starts
     * DTHActivity or returns a result.
     */
    public Boolean changeOperator = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        emptyView = findViewById(R.id.empty_view);
        heavyRefreshCard = findViewById(R.id.cvHeavyRefresh);
        contentLayout = findViewById(R.id.layout);
        mobileDthCard = findViewById(R.id.cvMobileDTH);
        wrongRechargeCard = findViewById(R.id.cvWrongRecharge);
        dthBookingCard = findViewById(R.id.cvDTHBooking);

        // The block of extra cards stays hidden unless the DTH fetch path below shows it.
        contentLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Ready-list path: the adapter wraps the passed list directly, so no request is sent, no
        // icon tasks run and changeOperator keeps its false default.
        if(intent.hasExtra("ServiceType") && intent.hasExtra("OperatorList")) {
            serviceType = intent.getExtras().getString("ServiceType");
            operators = (ArrayList<ImageItem>) intent.getSerializableExtra("OperatorList");

            adapter = new OperatorAdapter(this, R.layout.operator_view, operators);
            operatorGrid.setAdapter(adapter);
            operatorGrid.setEmptyView(emptyView);
        } else {
            if(intent.hasExtra("ServiceType")) {
                HashMap<String, String> postData = new HashMap<>();
                serviceType = intent.getExtras().getString("ServiceType");
                // Each known service type maps to one operator endpoint. Any other value sends
                // nothing and leaves the grid on its empty view.
                if(serviceType.equals("DTH")) {
                    new ApiRequest(this, this, ApiEndpoints.DTH_OPERATORS, postData, this, true).send();
                } else if(serviceType.equals("Prepaid-Mobile")) {
                    new ApiRequest(this, this, ApiEndpoints.PREPAID_OPERATORS, postData, this, true).send();
                } else if(serviceType.equals("Postpaid-Mobile")) {
                    new ApiRequest(this, this, ApiEndpoints.POSTPAID_OPERATORS, postData, this, true).send();
                } else if(serviceType.equals("Landline")) {
                    new ApiRequest(this, this, ApiEndpoints.LANDLINE_OPERATORS, postData, this, true).send();
                } else if(serviceType.equals("GAS")) {
                    new ApiRequest(this, this, ApiEndpoints.GAS_OPERATORS, postData, this, true).send();
                } else if(serviceType.equals("Insurance")) {
                    new ApiRequest(this, this, ApiEndpoints.INSURANCE_OPERATORS, postData, this, true).send();
                }

                // The adapter is attached with an empty list right away, so the grid shows the
                // empty view until onResponse fills it.
                operators = new ArrayList<>();
                adapter = new OperatorAdapter(this, R.layout.operator_view, operators);
                operatorGrid.setAdapter(adapter);
                operatorGrid.setEmptyView(emptyView);

                if(intent.hasExtra("changeOperator")) {
                    changeOperator = intent.getBooleanExtra("changeOperator", false);
                }

                // For DTH the cards block is shown, with the wrong-recharge card replaced by the
                // booking card.
                if (serviceType.equals("DTH")) {
                    contentLayout.setVisibility(View.VISIBLE);
                    wrongRechargeCard.setVisibility(View.GONE);
                    dthBookingCard.setVisibility(View.VISIBLE);
                }
            }
        }

        // Only these two cards get the click effect here.
        ViewUtils.applyClickEffect(heavyRefreshCard, mobileDthCard);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the Up arrow as a back press, which finishes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            if (response.equals("1")) {
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // This has to be a new list rather than adapter.items itself. If both names
                    // pointed at one list, the clear() below would empty the source before addAll
                    // copied from it.
                    operators = new ArrayList<>();

                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String operatorID = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String url = jsonObject.getString("icon");

                        // The bitmap starts as null; OperatorIconTask later replaces this entry
                        // with one that carries it.
                        ImageItem operator = new ImageItem(operatorID, operatorName, url, null);
                        operators.add(operator);
                        // The adapter is refreshed after every operator, so the grid grows by one
                        // cell per parsed entry; for three entries it is notified three times.
                        adapter.items.clear();
                        adapter.items.addAll(operators);
                        adapter.notifyDataSetChanged();

                        // passed as an array so doInBackground can cast its params to ImageItem[]
                        new OperatorIconTask().execute(new ImageItem[]{operator});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs off the UI thread and returns the decoded Bitmap or null.
     * onPostExecute then runs on the UI thread, where the list and the adapter are changed.
     */
    public class OperatorIconTask extends AsyncTask {
        /**
         * Carries the item from doInBackground to onPostExecute; each task handles exactly one
         * operator.
         */
        public ImageItem operator;

        @Override
        public Object doInBackground(Object[] item) {
            Bitmap icon = null;
            operator = ((ImageItem[]) item)[0];
            // An empty icon path skips the download and returns a null bitmap.
            if (!operator.url.equals("")) {
                // The icon value from the server is a relative path, joined to the base URL by
                // plain string concatenation.
                String imageURL = ApiEndpoints.ICON_BASE_URL + operator.url;
                try {
                    InputStream in = FirebasePerfUrlConnection.openStream(new URL(imageURL));
                    icon = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return icon;
        }

        @Override
        public void onPostExecute(Object image) {
            Bitmap icon = (Bitmap) image;
            super.onPostExecute(icon);

            // Builds a new item instead of changing the old one: it copies id, title and url and
            // adds the bitmap.
            ImageItem item = new ImageItem(operator.id, operator.title, operator.url, icon);

            // Finds the item by id in the current operators list, replaces it, then copies the
            // whole list into the adapter again, as onResponse does.
            int position = AppUtils.indexOfItem(operators, operator.id);
            operators.set(position, item);
            adapter.items.clear();
            adapter.items.addAll(operators);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The list given to the constructor is also the list ArrayAdapter reads from, so changes made
     * through items change what the grid's count and rows see.
     */
    public class OperatorAdapter extends ArrayAdapter<ImageItem> {
        public Context context;
        public int layoutId;
        public ArrayList<ImageItem> items;

        public OperatorAdapter(Context context, int layoutId, ArrayList<ImageItem> list) {
            super(context, layoutId, list);
            this.context = context;
            this.layoutId = layoutId;
            this.items = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row; the recycled convertView is not reused.
            View view = LayoutInflater.from(context).inflate(layoutId, null);

            final ImageView operatorImage = view.findViewById(R.id.operator_image);
            final TextView operatorName = view.findViewById(R.id.tvOperator);

            final ImageItem item = items.get(position);
            operatorName.setText(item.title);

            AppUtils.loadAvatarImage(context, operatorImage, item.url);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Both mobile types share MobileActivity. A service type with no branch leaves
                    // intent null, and the tap does nothing.
                    if(serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
                        intent = new Intent(context, MobileActivity.class);
                    } else if(serviceType.equals("DTH")) {
                        intent = new Intent(SelectOperator.this, DTHActivity.class);
                    } else if(serviceType.equals("Landline")) {
                        intent = new Intent(SelectOperator.this, Landline.class);
                    } else if(serviceType.equals("GAS")) {
                        intent = new Intent(SelectOperator.this, Gas.class);
                    } else if(serviceType.equals("Insurance")) {
                        intent = new Intent(SelectOperator.this, Insurance.class);
                    } else if(serviceType.equals("Fastag")) {
                        intent = new Intent(SelectOperator.this, Fastag.class);
                    }

                    if(intent != null) {
                        // The chosen operator travels in these extras, either to the screen being
                        // started or back to the caller.
                        intent.putExtra("OperatorID", item.id);
                        intent.putExtra("OperatorName", item.title);

                        // Only DTH opened without changeOperator moves forward and keeps this
                        // screen on the stack. Every other case returns RESULT_OK with the
                        // operator and closes this screen.
                        if(serviceType.equals("DTH") && !changeOperator) {
                            startActivity(intent);
                        } else {
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            });

            ViewUtils.applyClickEffect(view);

            return view;
        }
    }

    public void onHeavyRefreshClick(View v) {
        Intent intent = new Intent(this, HeavyRefresh.class);
        startActivity(intent);
    }

    public void onMobileDTHClick(View v) {
        Intent intent = new Intent(this, MobileToDTHID.class);
        startActivity(intent);
    }

    public void onWrongRechargeClick(View v) {
        Intent intent = new Intent(this, DTHWrongRecharge.class);
        startActivity(intent);
    }

    /**
     * DTH booking only shows a coming-soon toast.
     */
    public void onDTHBookingClick(View v) {
        AppUtils.showToast(this, UiStyles.INFO, getResources().getString(R.string.coming_soon));
    }

}
