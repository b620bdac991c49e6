/*
 * Shows the DTH channels passed in through the fragment arguments under "channelDetailsList". Each
 * row shows the channel's name and logo. onCreateView reads the list, inflates the layout and
 * binds the inner adapter. It also adds an empty-layout view beside the list and registers it as
 * the list's empty view, so it shows when there are no channels. The adapter loads logos with
 * Glide and falls back to a placeholder drawable.
 */
package app.recharge.ui.adis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fennotro.patil_recharge.R;

import java.util.ArrayList;

@SuppressWarnings({"unchecked", "UseCompatLoadingForDrawables"})
public class AdisDthChannelFragment extends Fragment {
    public ArrayList<Channel> channels;
    public ListView channelListView;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater li, ViewGroup parent, Bundle state) {
        // Arguments must be set before the view is created, or getArguments() returns null and
        // this line throws. The cast is unchecked, so a wrong element type only fails when a row
        // reads it.
        ArrayList<Channel> incoming = (ArrayList<Channel>) getArguments().getSerializable("channelDetailsList");
        channels = incoming;
        View rootView = li.inflate(R.layout.fragment_adis_d_t_h_channel, parent, false);
        channelListView = rootView.findViewById(R.id.lvPlans);
        ChannelListAdapter a = new ChannelListAdapter(requireContext(), R.layout.provider_view, channels);
        channelListView.setAdapter(a);
        // The empty view is added to the list's parent with the list's own layout params, so it
        // takes the same place on screen. setEmptyView then switches between the two.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        ((ViewGroup) channelListView.getParent()).addView(emptyView, channelListView.getLayoutParams());
        channelListView.setEmptyView(emptyView);
        return rootView;
    }

    public class ChannelListAdapter extends ArrayAdapter<Channel> {
        public int layoutResId;
        public Context context;
        public ArrayList<Channel> channels;
        /**
         * Keeps its own reference to the list so getView can index it directly by position.
         */
        public ChannelListAdapter(Context context, int layoutResId, ArrayList<Channel> countries) {
            super(context, layoutResId, countries);
            this.context = context;
            this.layoutResId = layoutResId;
            this.channels = countries;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call, because convertView is never reused.
            View view = inflater.inflate(layoutResId, null);
            ImageView imageView = view.findViewById(R.id.operator_image);
            TextView text = view.findViewById(R.id.tvOperator);
            Channel channel = channels.get(position);
            text.setText(channel.name);
            setImage(context, channel.logoUrl, imageView);
            return view;
        }

        @SuppressLint("CheckResult")
        private void setImage(Context context, String url, ImageView imageView) {
            try {
                // An empty URL skips Glide and shows the placeholder directly. A null URL throws
                // here and lands in the catch below, leaving the image view unset.
                if (!url.equals("")) {
                    // Caching ALL on disk keeps both the source and the resized image, so a logo
                    // that repeats is not downloaded again.
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

                    ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context)
                            .load(url)
                            .placeholder(R.drawable.background_7))
                            .apply(options)
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.background_7);
                }
            } catch (Exception e) {
                // Any failure only prints the stack trace; the row still shows the channel name.
                e.printStackTrace();
            }
        }
    }
}
