/*
 * Filters the member report's adapter as the search text changes, creating its filter on first
 * use.
 */
package app.listeners.report;

import android.widget.SearchView;

import com.fennotro.reports.MemberReport;

public class MemberReportQueryListener implements SearchView.OnQueryTextListener {

    public final MemberReport.MemberAdapter owner;

    public MemberReportQueryListener(MemberReport report, MemberReport.MemberAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter's filter field starts null and is built lazily on the first change, then
        // reused.
        if (this.owner.filter == null) {
            this.owner.filter = this.owner.new MemberFilter();
        }
        this.owner.filter.filter(newText);
        // Filtering runs asynchronously through the filter; false leaves the SearchView to do its
        // default handling.
        return false;
    }
}
