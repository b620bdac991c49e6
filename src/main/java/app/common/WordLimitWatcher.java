/*
 * Caps an EditText at 30 whitespace-separated words. beforeTextChanged blocks further insertions
 * once 30 words are reached by fixing a length filter at the current size. onTextChanged trims any
 * text over the limit, such as a paste, back to its first 30 words joined by single spaces. Both
 * methods read the watched field rather than the callback arguments.
 */
package app.common;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import app.ui.text.FormUtils;

public class WordLimitWatcher implements TextWatcher {
    public final EditText editText;

    public WordLimitWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        EditText et = (EditText) editText;
        String str = FormUtils.getEditTextString(et);
        // A plain split would give [""], a length of 1, for empty text, so empty text is counted
        // as 0 words explicitly.
        int words = str.isEmpty() ? 0 : str.split("\\s+").length;
        // count == 0 means nothing is being replaced, so the edit is a pure insertion. At 30 or
        // more words, the length filter freezes the text at its current length, while deletions
        // and replacements go through the else branch.
        if (count == 0 && words >= 30) {
            int caret = et.getText().length();
            et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(caret) });
        } else {
            // Clears every input filter on the field, not only the one this watcher set.
            et.setFilters(new InputFilter[0]);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is trimmed first, so leading whitespace does not produce an empty first token.
        String[] words = editText.getText().toString().trim().split("\\s+");
        // For a 31-word text, words 0 to 29 are kept and joined with single spaces, so the
        // original spacing and line breaks are lost.
        if (words.length > 30) {
            String str = "";
            for (int i = 0; i < 30; i++) {
                if (!str.equals("")) {
                    str = FormUtils.concatStrings(str, " ");
                }
                StringBuilder builder = FormUtils.newBuilderWith(str);
                builder.append(words[i]);
                str = builder.toString();
            }
            // setText fires this watcher again. That second pass sees exactly 30 words and stops,
            // so the recursion ends after one extra pass.
            editText.setText(str);
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }
}
