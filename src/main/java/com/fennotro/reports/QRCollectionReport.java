/*
 * Loads and shows a paged list of QR collection rows together with a column chart of daily
 * collected amounts. When the screen opens it sends two requests: a count request handled by
 * QRCollectionCountHandler, and a chart request whose reply comes back to onResponse. Each page of
 * rows goes to showTransactions. Its first call builds the list adapter, the load-more footer and
 * the empty-state observers, and later calls only append rows. loadNextPage asks for the next
 * page, using the number of rows already held as the offset. Paging stops once that number reaches
 * totalCount or a page arrives empty.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.anychart.AnyChartView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.patil_recharge.R;

import com.anychart.AnyChart;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.core.cartesian.series.Column;
import com.anychart.enums.Anchor;
import com.anychart.enums.HoverMode;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;
import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.QRCollectionCountHandler;
import app.common.QRCollectionListHandler;
import app.common.QrMarker;
import app.common.ReportItem;
import app.common.ResponseListener;
import app.common.ResultMarker;
import app.common.TransactionAdapter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;
import mva2.adapter.ItemBinder;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;
import mva2.extension.decorator.DividerDecoration;

public class QRCollectionReport extends AppCompatActivity implements ResultMarker, QrMarker, ResponseListener {

    public ShimmerFrameLayout shimmerView;
    public EmptyRecyclerView reportList;
    public RelativeLayout emptyView;
    public MultiViewAdapter adapter;
    public InfiniteLoadingHelper loadMoreAdapter;
    /**
     * Holds every row loaded so far. The first call to showTransactions replaces it, later calls
     * append to it, and its size becomes the offset for the next request.
     */
    public ListSection<ReportItem> items = new ListSection<>();
    /**
     * loadedCount is reset to the size of items after each page, so 0 means no page has been shown
     * yet and selects the setup branch. totalCount is only read here: at 0 a scroll never requests
     * more rows, and the count-based stop never fires.
     */
    public int loadedCount = 0, totalCount = 0;
    public AnyChartView barChart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcollection_report);

        getSupportActionBar().setTitle(R.string.qr_collection_report);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        reportList = findViewById(R.id.rvReport);
        shimmerView = findViewById(R.id.shimmerReportView);
        emptyView = findViewById(R.id.empty_view);
        barChart = findViewById(R.id.barChart);

        reportList.setEmptyView(emptyView);
        // The shimmer placeholder stays visible and the list stays hidden until showTransactions
        // first runs.
        shimmerView.setVisibility(View.VISIBLE);
        reportList.setVisibility(View.GONE);

        // The count request goes through its own handler, while the chart request below reports
        // straight to onResponse. Both are sent one after the other, and nothing here fixes the
        // order in which their replies arrive.
        QRCollectionCountHandler countHandler = new QRCollectionCountHandler(this, this, this, Boolean.FALSE);
        new ApiRequest(countHandler.context, countHandler.activity, ApiUrls.QR_COLLECTION_COUNT, new HashMap<String, String>(), countHandler, Boolean.FALSE).send();

        new ApiRequest(this, this, ApiUrls.QR_COLLECTION_CHART, new HashMap<String, String>(), this, Boolean.FALSE).send();
    }


    /**
     * Asks for the rows after the ones already held: with 20 rows loaded, the offset sent is the
     * encrypted form of "20". The reply goes to a QRCollectionListHandler built with the same URL
     * and parameters.
     */
    public final void loadNextPage() {
        HashMap<String, String> map = new HashMap<>();
        map.put("offset", AppUtils.encrypt(String.valueOf(loadedCount)));

        new ApiRequest(QRCollectionReport.this, QRCollectionReport.this, ApiUrls.QR_COLLECTION_REPORT, map, new QRCollectionListHandler(QRCollectionReport.this, QRCollectionReport.this, ApiUrls.QR_COLLECTION_REPORT, map, QRCollectionReport.this, Boolean.FALSE), Boolean.FALSE).send();
    }

    /**
     * Example with totalCount 45 and pages of 20: the first call sets loadedCount to 20 and keeps
     * the footer; the second raises it to 40; the third raises it to 45, which meets totalCount
     * and ends paging.
     */
    public void showTransactions(ArrayList<ReportItem> list) {
        if (loadedCount == 0) {
            adapter = new MultiViewAdapter();
            reportList.setAdapter(adapter);
            LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            reportList.setHasFixedSize(true);
            reportList.setLayoutManager(llm);
            // A fresh section replaces the field's initial one, so the footer's size check below
            // reads this list.
            items = new ListSection<>();
            items.addAll(list);

            // Add QR Collection Adapter
            ItemBinder adapter1 = new TransactionAdapter(this, this, R.layout.qr_collection_view);

            adapter.registerItemBinders(adapter1);
            adapter.addSection(items);
            // The helper calls onLoadNextPage when the loading footer comes into view. The size
            // check keeps it from requesting past the known total.
            loadMoreAdapter = new InfiniteLoadingHelper(reportList, R.layout.item_loading) {
                @Override
                public void onLoadNextPage(int i) {
                    if (items.size() < totalCount) {
                        loadNextPage();
                    }
                }
            };
            adapter.setInfiniteLoadingHelper(loadMoreAdapter);
            // Each change to the adapter calls reportList.updateEmptyState() so the view can show the empty view
            // when no rows are left.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    reportList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int i, int i1) {
                    reportList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int i, int i1, Object o) {
                    // This delegates to the two-argument version, which already updates the empty
                    // state, so a payload change refreshes it twice.
                    onItemRangeChanged(i, i1);
                    reportList.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int i, int i1) {
                    reportList.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int i, int i1) {
                    reportList.updateEmptyState();
                }
            });
            // Index -1 appends the adapter's decoration after any decorations already on the list.
            reportList.addItemDecoration(adapter.getItemDecoration(), -1);

            DividerDecoration mClickListener = new DividerDecoration(adapter, this, 1);
            adapter1.addDecorator(mClickListener);

        } else {
            // A later page is appended, the footer's current page is marked loaded so it can
            // trigger again, and every row is redrawn.
            items.addAll(list);
            loadMoreAdapter.markCurrentPageLoaded();
            adapter.notifyDataSetChanged();
        }
        loadedCount = items.size();

        reportList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Stops the load-more footer once every row is in, or a page comes back empty.
        if (list.isEmpty() || (totalCount > 0 && loadedCount >= totalCount)) {
            loadMoreAdapter.markAllPagesLoaded();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The chart is built only from a reply without error.
        if (!isError) {
            ArrayList<DataEntry> data = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Bars follow the order the key iterator returns. A key that does not parse as
                // year-month-day leaves date null, and that entry is skipped. A value that is not
                // a number becomes a zero bar.
                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = jsonObject.getString(key);

                    String date = null;
                    try {
                        // Both formats use the device's default locale, so the short month name
                        // follows the device language.
                        date = new SimpleDateFormat("dd MMM").format(new SimpleDateFormat("yyyy-MM-dd").parse(key));
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                    BigDecimal bigDecimal;
                    try {
                        bigDecimal = new BigDecimal(value);
                    } catch (Exception e) {
                        bigDecimal = BigDecimal.ZERO;
                    }

                    if (date != null) {
                        data.add(new ValueDataEntry(date, bigDecimal.doubleValue()));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The chart is built even if parsing failed partway, from the entries collected before
            // the failure, which may be none.
            Cartesian column = AnyChart.column();

            // Builds the series from the parsed entries
            Column series = column.column(data);

            String primaryColor = getResources().getString(R.string.theme_color);
            series.color(primaryColor);

            // The tooltip title shows the bar's x label and sits at the bottom center, offset 5
            // down. Its value carries a currency sign with space-separated digit groups.
            series.tooltip()
                    .titleFormat("{%X}")
                    .position(Position.CENTER_BOTTOM)
                    .anchor(Anchor.CENTER_BOTTOM)
                    .offsetX(0.0)
                    .offsetY(5.0)
                    .format("\u20B9{%Value}{groupsSeparator: }");

            column.animation(false);

            column.credits().enabled(false);

            // Fixing the axis at zero keeps bar heights in proportion to the amounts, even when
            // every amount is large.
            column.yScale().minimum(0.0);

            column.yAxis(0).labels().format("\u20B9{%Value}{groupsSeparator: }");

            column.tooltip().positionMode(TooltipPositionMode.POINT);

            // Hovering anywhere over a day's column highlights that whole x point.
            column.interactivity().hoverMode(HoverMode.BY_X);

            barChart.setChart(column);
        }
    }

}
