/*
 * Shows a grid of report shortcuts and opens the matching report screen when one is tapped.
 * onCreateView builds two parallel lists, label strings and icon drawables, adding four member
 * reports only when the session's display id starts with "DT" or "MD", and passes both to
 * GridAdapter. The click listener reads the tapped label by position and maps it back to an
 * activity by comparing it with each string resource in turn. As a result, dispatch depends on the
 * label's text, not on where the cell sits in the grid. Once the activity exists, the host's
 * drawer is locked.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.DTHWrongRechargeList;
import com.fennotro.reports.CommissionReport;
import com.fennotro.reports.FundRequestSummary;
import com.fennotro.reports.MemberCreditDebit;
import com.fennotro.reports.MemberReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.reports.MyEarning;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.reports.RechargeReport;
import com.fennotro.reports.TodaysSalesReport;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.wallet.money_transfer.dmt.DMTTransactionHistory;

import app.common.AppUtils;
import app.common.GridAdapter;

import java.util.ArrayList;

public class ReportsFragment extends Fragment {

    /**
     * The grid of report entries, which is filled once per onCreateView.
     */
    public GridView menuGrid;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_reports, container, false);

        menuGrid = root.findViewById(R.id.gvMenu);

        // The labels and the icon list must stay in the same order and have the same length,
        // because the adapter pairs them by position. Common users get 10 entries and DT/MD users
        // get 14.
        ArrayList<String> labels = new ArrayList<>();
        // The click listener looks these same resources up again, so each label added here must
        // come from the very resource its branch compares against; a cell whose text matches no
        // branch does nothing when tapped.
        labels.add(getResources().getString(R.string.transaction_history));
        labels.add(getResources().getString(R.string.wallet_summary));
        labels.add(getResources().getString(R.string.my_earning));
        labels.add(getResources().getString(R.string.commission_report));
        labels.add(getResources().getString(R.string.payment_history));
        labels.add(getResources().getString(R.string.todays_sales_report));
        labels.add(getResources().getString(R.string.recharge_report));
        labels.add(getResources().getString(R.string.transaction_report));
        labels.add(getResources().getString(R.string.qr_collection_report));
        labels.add(getResources().getString(R.string.dth_wrong_recharge));

        // startsWith is case-sensitive, so "DT105" gets all 14 entries while "dt105" or "RT2" gets
        // the common 10. The same test is repeated for the icons and must stay identical, or the
        // two lists will differ in length.
        if (AppUtils.userSession.customerDisplayId.startsWith("DT") || (AppUtils.userSession.customerDisplayId.startsWith("MD"))) {
            labels.add(getResources().getString(R.string.member_credit_debit_report));
            labels.add(getResources().getString(R.string.member_report));
            labels.add(getResources().getString(R.string.member_transaction_history));
            labels.add(getResources().getString(R.string.member_profit_report));
        }

        // Icons are appended in label order, so each index pairs up across the lists; for example,
        // index 6 pairs recharge_report with ic_postpaid and index 5 pairs todays_sales_report
        // with ic_sale.
        ArrayList<Integer> iconIds = new ArrayList<>();
        iconIds.add(R.drawable.ic_transaction_history);
        iconIds.add(R.drawable.ic_wallet_summary);
        iconIds.add(R.drawable.ic_earning);
        iconIds.add(R.drawable.ic_commission);
        iconIds.add(R.drawable.ic_payment_history);
        iconIds.add(R.drawable.ic_sale);
        iconIds.add(R.drawable.ic_postpaid);
        iconIds.add(R.drawable.ic_transaction_report);
        iconIds.add(R.drawable.ic_qr_report);
        iconIds.add(R.drawable.ic_dth);

        if (AppUtils.userSession.customerDisplayId.startsWith("DT") || (AppUtils.userSession.customerDisplayId.startsWith("MD"))) {
            iconIds.add(R.drawable.ic_credit_debit);
            iconIds.add(R.drawable.ic_contact);
            iconIds.add(R.drawable.ic_records_search);
            iconIds.add(R.drawable.ic_member_profit);
        }

        // The adapter gets the same labels list that the click listener reads, which keeps a
        // cell's position and its text in agreement.
        GridAdapter adapter = new GridAdapter(requireContext(), labels, iconIds);
        menuGrid.setAdapter(adapter);

        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the labels list behind the adapter, so title is exactly the
                // text shown in the tapped cell.
                String title = labels.get(position);
                Intent intent = null;
                // The branches are tested top to bottom and the first equal string wins, so if two
                // resources held the same text, only the earlier branch could ever be reached.
                if (title.equals(getResources().getString(R.string.transaction_history))) {
                    intent = new Intent(requireContext(), TransactionHistory.class);
                } else if (title.equals(getResources().getString(R.string.wallet_summary))) {
                    intent = new Intent(requireContext(), WalletSummary.class);
                } else if (title.equals(getResources().getString(R.string.my_earning))) {
                    intent = new Intent(requireContext(), MyEarning.class);
                } else if (title.equals(getResources().getString(R.string.commission_report))) {
                    intent = new Intent(requireContext(), CommissionReport.class);
                } else if (title.equals(getResources().getString(R.string.payment_history))) {
                    intent = new Intent(requireContext(), FundRequestSummary.class);
                } else if (title.equals(getResources().getString(R.string.todays_sales_report))) {
                    intent = new Intent(requireContext(), TodaysSalesReport.class);
                } else if (title.equals(getResources().getString(R.string.member_credit_debit_report))) {
                    intent = new Intent(requireContext(), MemberCreditDebit.class);
                } else if (title.equals(getResources().getString(R.string.member_report))) {
                    intent = new Intent(requireContext(), MemberReport.class);
                } else if (title.equals(getResources().getString(R.string.member_transaction_history))) {
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                } else if (title.equals(getResources().getString(R.string.member_profit_report))) {
                    // The profit report reuses MemberTransactionHistory and tells it apart only
                    // through the isProfitReport extra, which the plain member history branch
                    // above never sets.
                    intent = new Intent(requireContext(), MemberTransactionHistory.class);
                    intent.putExtra("isProfitReport", true);
                } else if (title.equals(getResources().getString(R.string.recharge_report))) {
                    intent = new Intent(requireContext(), RechargeReport.class);
                } else if (title.equals(getResources().getString(R.string.transaction_report))) {
                    intent = new Intent(requireContext(), TransactionReport.class);
                } else if (title.equals(getResources().getString(R.string.qr_collection_report))) {
                    intent = new Intent(requireContext(), QRCollectionReport.class);
                } else if (title.equals(getResources().getString(R.string.dmt_report))) {
                    intent = new Intent(requireContext(), DMTTransactionHistory.class);
                } else if (title.equals(getResources().getString(R.string.aeps_report))) {
                    intent = new Intent(requireContext(), AEPSTransactionHistory.class);
                }else if (title.equals(getResources().getString(R.string.dth_wrong_recharge))) {
                    intent = new Intent(requireContext(), DTHWrongRechargeList.class);
                }
                // A label that matches no branch leaves intent null, and the tap then starts
                // nothing.
                if (intent != null)
                    startActivity(intent);
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The host is cast to HomeActivity to lock its drawer, so the cast requires this fragment
        // to be attached to a HomeActivity.
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
