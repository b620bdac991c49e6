/*
 * Builds a settings screen in two parts: a grid of service shortcut tiles that depends on the
 * user's display id prefix and on permission flags, and a fixed vertical list of help and policy
 * rows. onCreateView inflates the layout and builds the settings list at once. For DT and MD users
 * it starts a ServiceFlagsRequest whose callback, setServiceFlags, stores four flags and calls
 * populateServices; for other users it fills the grid directly. The flags and attachedContext are
 * the state shared by the lifecycle methods and that callback. Each tile or row starts an activity
 * chosen by comparing its label with string resources.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
import com.fennotro.WebViewActivity;
import com.fennotro.other_services.BankDetails;
import com.fennotro.other_services.CustomerBanks;
import com.fennotro.other_services.DTHCustomerCare;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.MobileVerification;
import com.fennotro.other_services.MyCommission;
import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.other_services.Rewards;
import com.fennotro.other_services.create_package.Packages;
import com.fennotro.patil_recharge.R;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.settings.AppSettings;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.HelpNew;
import com.fennotro.settings.Support;

import app.ui.listeners.AppConstants;
import app.common.AppUtils;
import app.common.CodeLabel;
import app.common.ServiceFlagsListener;
import app.common.ServiceFlagsRequest;
import app.common.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The class implements ServiceFlagsListener so it can be passed to ServiceFlagsRequest as the
 * receiver of the fetched flags.
 */
public class SettingsFragment extends Fragment implements ServiceFlagsListener {

    /**
     * Non-null only between onAttach and onDetach; setServiceFlags reads it to decide whether it
     * may still touch resources and views.
     */
    public Context attachedContext;
    /**
     * Both views are looked up in onCreateView, so populateServices must not run before that or it
     * dereferences a null grid.
     */
    public LinearLayout settingsContainer;
    public GridLayout gridOtherServices;
    /**
     * All four start false and change only in setServiceFlags. isCredit and isDebit gate the debit
     * fund tile, isCreatePackage and isEditPackage gate the create package tile, and each pair is
     * also passed as extras to the activity that its tile opens.
     */
    public Boolean isCredit = false, isDebit = false, isCreatePackage = false, isEditPackage = false;

    /**
     * Locks the host's drawer while this screen is shown; the cast means the host must be a
     * HomeActivity, or a ClassCastException is thrown here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is kept so setServiceFlags can tell whether the fragment is still attached
        // when the async result arrives.
        attachedContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With this cleared, setServiceFlags ignores any result that arrives after the fragment
        // has left its activity.
        attachedContext = null;
    }

    /**
     * Rebuilds the whole service grid from AppUtils.userSession and the current flags, and can
     * safely run more than once because it clears the grid first. It needs the fragment to be
     * attached, since requireContext and getResources throw otherwise.
     */
    public final void populateServices() {
        List<CodeLabel> codeLabelList = new ArrayList<>();
        // The debit fund entry appears only for DT and MD users whose credit or debit permission
        // came back true from ServiceFlagsRequest.
        if ((AppUtils.userSession.customerDisplayId.startsWith("DT") || AppUtils.userSession.customerDisplayId.startsWith("MD")) && (isCredit || isDebit)) {
            codeLabelList.add(new CodeLabel(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
        }
        codeLabelList.add(new CodeLabel(R.drawable.ic_my_commission, getResources().getString(R.string.my_commission)));
        codeLabelList.add(new CodeLabel(R.drawable.ic_bank_details, getResources().getString(R.string.bank_details)));
        // Member registration and edit member depend only on the DT or MD prefix, not on any flag.
        if (AppUtils.userSession.customerDisplayId.startsWith("DT") || AppUtils.userSession.customerDisplayId.startsWith("MD")){
            codeLabelList.add(new CodeLabel(R.drawable.ic_register, getResources().getString(R.string.member_registration)));
            codeLabelList.add(new CodeLabel(R.drawable.ic_contact, getResources().getString(R.string.edit_member)));
        }
        codeLabelList.add(new CodeLabel(R.drawable.ic_complaint, getResources().getString(R.string.dispute_settlement)));
        codeLabelList.add(new CodeLabel(R.drawable.ic_customer_care, getResources().getString(R.string.dth_customer_care)));
        codeLabelList.add(new CodeLabel(R.drawable.ic_add_bank, getResources().getString(R.string.add_bank)));
        codeLabelList.add(new CodeLabel(R.drawable.ic_internal_payment_transfer, getResources().getString(R.string.internal_payment_transfer)));
        // Create package needs both a DT or MD id and at least one of the two package flags.
        if (AppUtils.userSession.customerDisplayId.startsWith("DT") || AppUtils.userSession.customerDisplayId.startsWith("MD")) {
            if (isCreatePackage || isEditPackage) {
                codeLabelList.add(new CodeLabel(R.drawable.ic_create_package, getResources().getString(R.string.create_package)));
            }
        }
        codeLabelList.add(new CodeLabel(R.drawable.ic_gift, getResources().getString(R.string.rewards)));

        // Performs the addition of items to ensure
        // the number of buttons is a multiple of three.
        if (codeLabelList.size() % 3 != 0) {
            int noOfDummyButtons = 3 - (codeLabelList.size() % 3);
            for (int i = 0; i < noOfDummyButtons; i++) {
                // Fillers carry code 0 and an empty label, which matches no click branch, so
                // tapping one starts nothing.
                codeLabelList.add(new CodeLabel(0, ""));
            }
        }

        // The grid is cleared first so that a second call, for example after setServiceFlags, does
        // not add duplicate items.
        gridOtherServices.removeAllViews();
        for (int i = 0; i < codeLabelList.size(); i++) {
            // The item is inflated without a parent, so its root layout params from XML are not
            // applied; the GridLayout.LayoutParams built below take their place.
            View view = LayoutInflater.from(requireContext()).inflate(R.layout.gridview_item_1, null);

            ImageView icon = view.findViewById(R.id.imageView);
            TextView title = view.findViewById(R.id.textView);
            // Declared final so the anonymous listener can capture it, which gives each listener
            // its own tile's label.
            final CodeLabel item = codeLabelList.get(i);
            icon.setImageResource(item.code);
            title.setText(item.label);

            if (item.code == 0) {
                // Filler items only pad the grid and stay hidden.
                view.setVisibility(View.INVISIBLE);
            }

            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            // Dispatch works by comparing label text with string resources, so
                            // every tile label must stay distinct, and a new tile needs its own
                            // branch here or tapping it does nothing.
                            if (item.label.equals(getResources().getString(R.string.add_debit_fund))) {
                                intent = new Intent(requireContext(), FundTransfer.class);
                                // The flags are read when the tile is tapped, not when it was
                                // created, so the extras carry the latest values set by
                                // setServiceFlags.
                                intent.putExtra("is_credit", isCredit);
                                intent.putExtra("is_debit", isDebit);
                                intent.putExtra("is_dmt_wallet", false);
                            } else if (item.label.equals(getResources().getString(R.string.my_commission))) {
                                intent = new Intent(requireContext(), MyCommission.class);
                            } else if (item.label.equals(getResources().getString(R.string.bank_details))) {
                                intent = new Intent(requireContext(), BankDetails.class);
                            } else if (item.label.equals(getResources().getString(R.string.member_registration))) {
                                intent = new Intent(requireContext(), MobileVerification.class);
                            } else if (item.label.equals(getResources().getString(R.string.dispute_settlement))) {
                                intent = new Intent(requireContext(), DisputeSummary.class);
                            } else if (item.label.equals(getResources().getString(R.string.dth_customer_care))) {
                                intent = new Intent(requireContext(), DTHCustomerCare.class);
                            } else if (item.label.equals(getResources().getString(R.string.add_bank))) {
                                intent = new Intent(requireContext(), CustomerBanks.class);
                            } else if (item.label.equals(getResources().getString(R.string.create_package))) {
                                intent = new Intent(requireContext(), Packages.class);
                                intent.putExtra("is_create_package", isCreatePackage);
                                intent.putExtra("is_edit_package", isEditPackage);
                            } else if (item.label.equals(getResources().getString(R.string.rewards))) {
                                intent = new Intent(requireContext(), Rewards.class);
                            } else if (item.label.equals(getResources().getString(R.string.edit_member))) {
                                // The edit member tile opens MemberTransactionHistory with the
                                // isEditMember extra set to true rather than opening a separate
                                // class.
                                intent = new Intent(requireContext(), MemberTransactionHistory.class);
                                intent.putExtra("isEditMember", true);
                            } else if (item.label.equals(getResources().getString(R.string.internal_payment_transfer))) {
                                intent = new Intent(requireContext(), RTToRTTransfer.class);
                            }

                            // Only the branches above assign intent; any other label leaves it
                            // null, and the tap is ignored.
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
            );

            ViewUtils.applyClickEffect(view);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // An undefined start index lets GridLayout place the tiles in order across the
            // columns, and a weight of 1 shares spare width equally among the columns.
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);

            gridOtherServices.addView(view, layoutParams);
        }

        // Give each item an equal share of the grid width
        gridOtherServices.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Sizes the cells once; setting their params again on every pass would lay the grid out without end.
                gridOtherServices.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // This runs after a layout pass, when the grid's real width is known; before
                // layout, getWidth returns 0.
                int gridViewWidth = gridOtherServices.getWidth();
                int gridViewHeight = gridOtherServices.getHeight();
                int numColumns = gridOtherServices.getColumnCount();
                int numRows = gridOtherServices.getRowCount();

                // Example: a grid 1080 px wide with three columns gives 360, so each tile is 350
                // wide plus 5 px margins on each side, which fills exactly 360. Integer division
                // drops any remainder, so 1000 / 3 gives 333.
                int itemWidth = gridViewWidth / numColumns;
                int itemHeight = gridViewHeight / numRows;

                for (int row = 0; row < numRows; row++) {
                    for (int column = 0; column < numColumns; column++) {
                        // Children were added in row-major order, so row * numColumns + column
                        // finds the child in that cell; with three columns, row 2, column 1 is
                        // index 7.
                        int index = row * numColumns + column;
                        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) gridOtherServices.getChildAt(index).getLayoutParams();
                        layoutParams.width = itemWidth - 10;
                        // Only the width is fixed, and the height stays sized to content.
                        layoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
                        layoutParams.setMargins(5, 5, 5, 5);
                        gridOtherServices.getChildAt(index).setLayoutParams(layoutParams);
                    }
                }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view =inflater.inflate(R.layout.fragment_settings, container, false);

        gridOtherServices = view.findViewById(R.id.glOtherServices);
        settingsContainer = view.findViewById(R.id.llSettings);

        // For DT and MD users the grid waits for the service flags. ServiceFlagsRequest calls back
        // setServiceFlags, which fills the grid. Other users never need those flags, so their grid
        // is built right away with all flags false.
        if (AppUtils.userSession.customerDisplayId.startsWith("DT") || AppUtils.userSession.customerDisplayId.startsWith("MD")) {
            // The request gets this fragment as its listener, so no tiles are added for these
            // users until it answers through setServiceFlags.
            new ServiceFlagsRequest(requireContext(), requireActivity(), this).fetch();
        } else {
            populateServices();
        }

        // Populate Settings
        List<CodeLabel> codeLabelList = new ArrayList<>();
        codeLabelList.add(new CodeLabel(R.drawable.ic_outline_live_help_24, getResources().getString(R.string.help)));
        codeLabelList.add(new CodeLabel(R.drawable.ic_outline_call_24, getResources().getString(R.string.support)));
        codeLabelList.add(new CodeLabel(R.drawable.ic_baseline_help_outline_24, getResources().getString(R.string.faq)));
        codeLabelList.add(new CodeLabel(R.drawable.ic_baseline_security_24, getResources().getString(R.string.privacy_policy)));
        codeLabelList.add(new CodeLabel(R.drawable.ic_outline_book_24, getResources().getString(R.string.terms_and_conditions)));
        codeLabelList.add(new CodeLabel(R.drawable.ic_outline_rate_review_24, getResources().getString(R.string.rate_app)));
        codeLabelList.add(new CodeLabel(R.drawable.ic_outline_settings_24, getResources().getString(R.string.app_settings)));

        // Removes any children the layout itself supplies, so the container holds only the seven
        // rows built here.
        settingsContainer.removeAllViews();
        for (int i = 0; i < codeLabelList.size(); i++) {
            View item = LayoutInflater.from(requireContext()).inflate(R.layout.settings_view, null);

            ImageView icon = item.findViewById(R.id.imageView);
            TextView title = item.findViewById(R.id.textView);
            TextView tvHelp = item.findViewById(R.id.tvHelp);
            // Subheadings are picked by position, so they match the labels only while
            // codeLabelList keeps this exact order. Reordering the list above without reordering
            // these branches would pair rows with the wrong subheading.
            if (i == 0) {
                tvHelp.setText(R.string.help_subheading);
            } else if (i == 1) {
                tvHelp.setText(R.string.support_subheading);
            } else if (i == 2) {
                tvHelp.setText(R.string.faq_subheading);
            } else if (i == 3) {
                tvHelp.setText(R.string.privacy_policy_subheading);
            } else if (i == 4) {
                tvHelp.setText(R.string.terms_and_conditions_subheading);
            } else if (i == 5) {
                tvHelp.setText(R.string.rate_app_subheading);
            } else if (i == 6) {
                tvHelp.setText(R.string.app_settings_subheading);
            }

            final CodeLabel codeLabel = codeLabelList.get(i);
            icon.setImageResource(codeLabel.code);
            title.setText(codeLabel.label);

            item.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;

                            // Rows use the same label matching as the grid. Privacy policy and
                            // terms both open WebViewActivity and differ only in their Title and
                            // Url extras.
                            if (codeLabel.label.equals(getResources().getString(R.string.help))) {
                                intent = new Intent(requireContext(), HelpNew.class);
                            } else if (codeLabel.label.equals(getResources().getString(R.string.support))) {
                                intent = new Intent(requireContext(), Support.class);
                            } else if (codeLabel.label.equals(getResources().getString(R.string.faq))) {
                                intent = new Intent(requireContext(), FAQ.class);
                            } else if (codeLabel.label.equals(getResources().getString(R.string.privacy_policy))) {
                                intent = new Intent(requireContext(), WebViewActivity.class);
                                intent.putExtra("Title", getResources().getString(R.string.privacy_policy));
                                intent.putExtra("Url", AppConstants.privacyPolicyUrl);
                            } else if (codeLabel.label.equals(getResources().getString(R.string.rate_app))) {
                                // Rate app passes the context to AppUtils.openPlayStore and
                                // returns early, because no Intent is built here for this row.
                                Context context = requireContext();
                                requireActivity();
                                AppUtils.openPlayStore(context);
                                return;
                            } else if (codeLabel.label.equals(getResources().getString(R.string.app_settings))) {
                                intent = new Intent(requireContext(), AppSettings.class);
                            } else if (codeLabel.label.equals(getResources().getString(R.string.terms_and_conditions))) {
                                intent = new Intent(requireContext(), WebViewActivity.class);
                                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                                intent.putExtra("Url", AppConstants.termsUrl);
                            }

                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
            );

            ViewUtils.applyClickEffect(item);
            settingsContainer.addView(item);
        }

        return view;
    }

    @Override
    public void setServiceFlags(Boolean isCredit, Boolean isDebit, Boolean isCreatePackage, Boolean isEditPackage, Boolean isSpSppOtpEnable, Boolean isIntPymtOtpEnable) {
        // A callback that arrives while the fragment is not attached is dropped, because
        // populateServices would call requireContext, and that throws when the fragment is
        // detached.
        if (attachedContext != null) {
            this.isCredit = isCredit;
            this.isDebit = isDebit;
            this.isCreatePackage = isCreatePackage;
            this.isEditPackage = isEditPackage;
            // Rebuilding the grid with the new values makes the debit fund and create package
            // tiles appear or disappear to match the flags.
            populateServices();
        }
    }
}
