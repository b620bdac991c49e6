package com.fennotro.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.b.c.i_2;

import com.anychart.AnyChartView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.patil_recharge.R;

import d.d.g_2;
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

public class QRCollectionReport extends i_2 implements ResultMarker, QrMarker, ResponseListener {

    public ShimmerFrameLayout shimmerView;
    public EmptyRecyclerView reportList;
    public RelativeLayout emptyView;
    public l.a.e_2 adapter;
    public l.a.j.a_2 loadMoreAdapter;
    public l.a.d_2<ReportItem> items = new l.a.d_2<>();
    public int loadedCount = 0, totalCount = 0;
    public AnyChartView barChart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcollection_report);

        getSupportActionBar().s(R.string.qr_collection_report);
        getSupportActionBar().q(true);
        getSupportActionBar().n(true);
        reportList = (EmptyRecyclerView) findViewById(R.id.rvReport);
        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmerReportView);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        barChart = (AnyChartView) findViewById(R.id.barChart);

        reportList.setEmptyView(emptyView);
        shimmerView.setVisibility(View.VISIBLE);
        reportList.setVisibility(View.GONE);

        QRCollectionCountHandler countHandler = new QRCollectionCountHandler(this, this, this, Boolean.FALSE);
        new ApiRequest(countHandler.context, countHandler.activity, ApiUrls.QR_COLLECTION_COUNT, new HashMap<String, String>(), countHandler, Boolean.FALSE).call();

        new ApiRequest(this, this, ApiUrls.QR_COLLECTION_CHART, new HashMap<String, String>(), this, Boolean.FALSE).call();
    }


    /**
     * Asks the server for the next page, starting after the rows already shown, so the offset
     * grows as pages arrive.
     */
    public final void loadNextPage() {
        HashMap<String, String> map = new HashMap<>();
        map.put("offset", AppUtils.encrypt(String.valueOf(loadedCount)));

        new ApiRequest(QRCollectionReport.this, QRCollectionReport.this, ApiUrls.QR_COLLECTION_REPORT, map, new QRCollectionListHandler(QRCollectionReport.this, QRCollectionReport.this, ApiUrls.QR_COLLECTION_REPORT, map, QRCollectionReport.this, Boolean.FALSE), Boolean.FALSE).call();
    }

    /**
     * Builds the list and its load-more footer on the first page only; later pages are appended to
     * the same items and the footer is reset.
     */
    public void showTransactions(ArrayList<ReportItem> list) {
        // A zero loadedCount marks the first page, so setting it back to zero makes the next call
        // rebuild the adapter and drop the old rows.
        if (loadedCount == 0) {
            adapter = new l.a.e_2();
            reportList.setAdapter(adapter);
            LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            reportList.setHasFixedSize(true);
            reportList.setLayoutManager(llm);
            items = new l.a.d_2<>();
            items.o(list);

            // Add QR Collection Adapter
            l.a.a_2 adapter1 = new TransactionAdapter(this, this, R.layout.qr_collection_view);

            Collections.addAll(adapter.d, adapter1);
            adapter.h(items);
            loadMoreAdapter = new l.a.j.a_2(reportList, R.layout.item_loading) {
                @Override
                public void c(int i) {
                    // Asks for another page only while fewer rows are held than totalCount; if
                    // totalCount is still zero, no page is requested.
                    if (items.p() < totalCount) {
                        loadNextPage();
                    }
                }
            };
            adapter.k(loadMoreAdapter);
            // Each change to the adapter calls reportList.R() so the view can show the empty view
            // when no rows are left.
            adapter.a.registerObserver(new RecyclerView.g_2() {
                @Override
                public void a() {
                    reportList.R();
                }

                @Override
                public void b(int i, int i1) {
                    reportList.R();
                }

                @Override
                public void c(int i, int i1, Object o) {
                    b(i, i1);
                    reportList.R();
                }

                @Override
                public void d(int i, int i1) {
                    reportList.R();
                }

                @Override
                public void e(int i, int i1) {
                    reportList.R();
                }
            });
            reportList.g(adapter.e, -1);

            l.b.a.a_2 mClickListener = new l.b.a.a_2(adapter, this, 1);
            if (adapter1.a == null) {
                adapter1.a = new ArrayList<>();
            }
            adapter1.a.add(mClickListener);

        } else {
            items.o(list);
            loadMoreAdapter.b();
            adapter.a.b();
        }
        // loadedCount follows the real number of items and not the page size, so the next offset
        // is right even when a page comes back short.
        loadedCount = items.p();

        reportList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Stops the load-more footer once every row is in; this needs an exact match, so a count
        // above totalCount leaves it running.
        if (loadedCount == totalCount) {
            loadMoreAdapter.a();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isLoading) {
        // The chart is built only from the final response, not from the loading callback.
        if (!isLoading) {
            ArrayList<d.d.h.a.a.a_2> data = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Each key is read as a day in yyyy-MM-dd form and its value as that day's amount,
                // e.g. "2024-03-05" with "1250.50" gives the bar "05 Mar" at 1250.5.
                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = (String) jsonObject.getString(key);

                    String date = null;
                    try {
                        // SimpleDateFormat uses the default locale here, so month names follow the
                        // device language.
                        date = String.valueOf(new SimpleDateFormat("dd MMM").format(new SimpleDateFormat("yyyy-MM-dd").parse(key)));
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                    BigDecimal bigDecimal;
                    try {
                        bigDecimal = new BigDecimal(value);
                    } catch (Exception e) {
                        // A value that does not parse still draws as a zero bar rather than being
                        // skipped.
                        bigDecimal = BigDecimal.ZERO;
                    }

                    // Keys that do not parse as dates are left out of the chart.
                    if (date != null) {
                        data.add(new d.d.h.a.a.b_2(date, bigDecimal.doubleValue()));
                    }
                }

            } catch (Exception e) {
                // Any JSON failure keeps the bars parsed so far, so the chart may be partial or
                // empty.
                e.printStackTrace();
            }

            d.d.i.a_2 column = new d.d.i.a_2("anychart.column()");

            // Builds the series data as a JS array literal
            String seriesFormat = column.b + ".column(%s)";
            StringBuilder dataBuilder = new StringBuilder("[");
            for (d.d.h.a.a.a_2 entry : data) {
                dataBuilder.append(entry.a());
                dataBuilder.append(", ");
            }
            // Cuts only the trailing space of the last ", " and keeps the comma, so two entries
            // give "[e1, e2,]" and no data gives "[]".
            dataBuilder.setLength(dataBuilder.length() - 1);
            String dataArray = dataBuilder.append("]").toString();
            // Locale.US keeps numbers in the generated script free of locale decimal commas.
            g_2 series = new d.d.j.i.a.c_2(String.format(Locale.US, seriesFormat, dataArray));

            String primaryColor = getResources().getString(R.string.theme_color);
            d.d.a_2.b().a(String.format(Locale.US, series.b + ".color(%s);", g_2.a(primaryColor)));

            g_2 tooltip = new d.d.j.j.c_2(series.b + ".tooltip()");
            // The tooltip title shows the day label and the body shows the amount with a rupee
            // sign and space group separators.
            d.d.a_2.b().a(String.format(Locale.US, tooltip.b + ".titleFormat(%s);", g_2.a("{%X}")));
            d.d.a_2.b().a(String.format(Locale.US, tooltip.b + ".position(%s);",
                    String.format(Locale.US, "\"%s\"", "center-bottom")));
            d.d.a_2.b().a(String.format(Locale.US, tooltip.b + ".anchor(%s);",
                    String.format(Locale.US, "\"%s\"", "center-bottom")));
            d.d.a_2.b().a(String.format(Locale.US, tooltip.b + ".offsetX(%s);", 0.0));
            d.d.a_2.b().a(String.format(Locale.US, tooltip.b + ".offsetY(%s);", 5.0));
            d.d.a_2.b().a(String.format(Locale.US, tooltip.b + ".format(%s);",
                    g_2.a("\u20B9{%Value}{groupsSeparator: }")));

            d.d.a_2.b().a(String.format(Locale.US, column.b + ".animation(%s);", Boolean.FALSE));

            g_2 credits = new d.d.j.j.a_2(column.b + ".credits()");
            d.d.a_2.b().a(String.format(Locale.US, credits.b + ".enabled(%s);", Boolean.FALSE));

            g_2 yScale = new d.d.k.b_2(column.b + ".yScale()");
            // Fixing the y minimum at zero keeps bars in proportion when every amount is high.
            d.d.a_2.b().a(String.format(Locale.US, yScale.b + ".minimum(%s);", 0.0));

            g_2 yAxis = new d.d.j.h.a_2(String.format(Locale.US, column.b + ".yAxis(%s)", 0));
            g_2 yAxisLabels = new d.d.j.j.b_2(yAxis.b + ".labels()");
            d.d.a_2.b().a(String.format(Locale.US, yAxisLabels.b + ".format(%s);",
                    g_2.a("\u20B9{%Value}{groupsSeparator: }")));

            g_2 tooltip2 = new d.d.j.j.c_2(column.b + ".tooltip()");
            d.d.a_2.b().a(String.format(Locale.US, tooltip2.b + ".positionMode(%s);",
                    String.format(Locale.US, "\"%s\"", "point")));

            g_2 interactivity = new d.d.j.k.a_2(column.b + ".interactivity()");
            // Hover picks every point at the same x, so the tooltip follows the whole column.
            d.d.a_2.b().a(String.format(Locale.US, interactivity.b + ".hoverMode(%s);",
                    String.format(Locale.US, "\"%s\"", "by-x")));

            barChart.setChart(column);
        }
    }

}
