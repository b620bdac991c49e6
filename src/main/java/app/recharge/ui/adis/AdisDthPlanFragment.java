/*
 * Lists the DTH plans passed in under "plansList" and lets the user either pick one or open its
 * channels. Tapping a row returns the shown amount to the calling activity with RESULT_OK and
 * finishes it. Tapping "view channels" stores the plan name in packageName and sends an encrypted
 * package_id request. The fragment itself is the response listener: onResponse groups the returned
 * channels by category into ChannelGroup objects and opens AdisDTHChannelsActivity with them.
 */
package app.recharge.ui.adis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.adisrecharge.AdisDTHChannelsActivity;
import com.fennotro.recharge.adisrecharge.AdisDTHPlansActivity;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;

import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"unchecked", "UseCompatLoadingForDrawables"})
public class AdisDthPlanFragment extends Fragment implements ResponseListener {
    public ArrayList<Plan> plans;
    public ListView planListView;

    // Shared between the click and the response: it is written on each view-channels tap and read
    // in onResponse, so it holds the name from the latest request.
    public String packageName = "";

    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(String response, boolean isError) {
        // An error response is dropped without any message to the user.
        if (!isError) {
            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");
                // Only status "1" counts as success. Any other status shows the server's "message"
                // field as an error toast.
                if (status.equals("1")) {
                    JSONArray data = object.getJSONArray("data");
                    ArrayList<ChannelGroup> providers = new ArrayList<>();
                    // Groups keep the order in which their categories first appear. Example:
                    // categories Sports, News, Sports give two groups: Sports with the first and
                    // third channels, and News with the second.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject provider = data.getJSONObject(i);
                        String name = provider.getString("channelname");
                        String category = provider.getString("category");
                        String logo = provider.getString("logo");
                        Channel channel = new Channel(name, logo);
                        int index = -1;
                        // Scans the groups found so far and compares names exactly, so "News" and
                        // "news" end up in separate groups.
                        for (int j = 0; j < providers.size(); j++) {
                            ChannelGroup c = providers.get(j);
                            if (c.name.equals(category)) {
                                index = j;
                                break;
                            }
                        }

                        if (index > -1) {
                            // The group's list is changed in place; the two assignments after it
                            // write the same objects back.
                            ChannelGroup item = providers.get(index);
                            ArrayList<Channel> channels = item.channels;
                            channels.add(channel);
                            item.channels = channels;
                            providers.set(index, item);
                        } else {
                            ArrayList<Channel> channels = new ArrayList<>();
                            channels.add(channel);
                            providers.add(new ChannelGroup(category, channels));
                        }
                    }

                    Intent intent = new Intent(requireContext(), AdisDTHChannelsActivity.class);
                    intent.putExtra("PackageName", packageName);
                    // Works as an extra because the ArrayList, ChannelGroup and Channel are all
                    // Serializable.
                    intent.putExtra("channelList", providers);
                    startActivity(intent);
                } else {
                    String message = object.getString("message");
                    AppUtils.showToast(requireContext(), MessageType.ERROR, message);
                }
            } catch (Exception e) {
                // A missing key or malformed JSON only prints the stack trace; the user sees
                // nothing.
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater li, ViewGroup parent, Bundle state) {
        // Same preconditions as the channel fragment: arguments must be set, and the cast to a
        // list of Plan is unchecked.
        ArrayList<Plan> incoming = (ArrayList<Plan>) getArguments().getSerializable("plansList");
        plans = incoming;
        View rootView = li.inflate(R.layout.fragment_adis_d_t_h_plan, parent, false);
        planListView = rootView.findViewById(R.id.lvPlans);
        PlanListAdapter a = new PlanListAdapter(requireContext(), R.layout.dth_plan_view_1, plans);
        planListView.setAdapter(a);
        // Added with the list's layout params so it takes the list's place when there are no
        // plans.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        ((ViewGroup) planListView.getParent()).addView(emptyView, planListView.getLayoutParams());
        planListView.setEmptyView(emptyView);
        return rootView;
    }

    public class PlanListAdapter extends ArrayAdapter<Plan> {
        public int layoutResId;
        public Context context;
        public ArrayList<Plan> plans;

        public PlanListAdapter(Context context, int layoutResId, ArrayList<Plan> countries) {
            super(context, layoutResId, countries);
            this.context = context;
            this.layoutResId = layoutResId;
            this.plans = countries;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated fresh for every row; convertView is not reused.
            View view = inflater.inflate(layoutResId, null);
            TextView amount = view.findViewById(R.id.tvPlanAmount);
            TextView description = view.findViewById(R.id.tvDescription);
            TextView name = view.findViewById(R.id.tvPlanName);
            TextView language = view.findViewById(R.id.tvLanguage);
            TextView viewChannel = view.findViewById(R.id.tvViewChannels);

            Plan model = plans.get(position);
            description.setText(model.description);
            name.setText(model.name);
            language.setText(model.language);
            BigDecimal amt;
            // An amount that won't parse is shown as 0. stripTrailingZeros plus toPlainString
            // turns "100.0" into "100", not "1E+2", and "199.50" into "199.5".
            try {
                amt = new BigDecimal(model.amount.trim());
            } catch (Exception e) {
                amt = BigDecimal.ZERO;
            }
            amount.setText(amt.stripTrailingZeros().toPlainString());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                    // The amount stored under "Amount" comes from the formatted text view, not
                    // from the raw model string.
                    FormUtils.putTextViewExtra(amount, intent, "Amount");
                    // The intent's target class does not route the result: setResult delivers it
                    // to whichever activity started this one, once the activity finishes on the
                    // next line.
                    requireActivity().setResult(Activity.RESULT_OK, intent);
                    requireActivity().finish();
                }
            });
            viewChannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the request is sent, so onResponse can attach this name to the
                    // channels screen.
                    packageName = model.name;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("package_id", AppUtils.encrypt(model.packageId));
                    // Passing the fragment as listener routes the reply to onResponse above.
                    new ApiRequest(context, requireActivity(), ApiUrls.DTH_CHANNELS, params, AdisDthPlanFragment.this, true).send();
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
