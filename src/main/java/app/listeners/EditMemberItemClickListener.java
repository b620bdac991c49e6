/*
 * Handles a tap in the package suggestion list inside an androidx AlertDialog. It copies the
 * chosen package's id and name into EditMember's form, then closes the dialog.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennotro.other_services.EditMember;

public class EditMemberItemClickListener implements AdapterView.OnItemClickListener {

    private final EditMember editMember;
    private final ListView suggestionList;
    private final androidx.appcompat.app.AlertDialog dialog;

    public EditMemberItemClickListener(EditMember editMember, ListView suggestionList, androidx.appcompat.app.AlertDialog dialog) {
        this.editMember = editMember;
        this.suggestionList = suggestionList;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the list's adapter to hold EditMember.PackageEntry items. Any other
        // type throws ClassCastException.
        EditMember.PackageEntry pkg = (EditMember.PackageEntry) suggestionList.getItemAtPosition(position);
        editMember.packageIdView.setText(pkg.packageId);
        editMember.packageInput.setText(pkg.packageName);
        // The dialog is dismissed only after both fields are set.
        dialog.dismiss();
    }
}
