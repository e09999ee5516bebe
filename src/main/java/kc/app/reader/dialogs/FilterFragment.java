/*
 * Shows a dialog of tag chips passed in through the "tags" argument and turns a tapped chip into a
 * genre search. onCreateDialog fills a single-select chip cloud. The chip listener runs the tapped
 * label through getRaw to get a display title and a hyphenated slug, then closes the dialog and
 * opens SearchActivity with both.
 */
package kc.app.reader.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kc.app.reader.R;
import kc.app.reader.SearchActivity;

public class FilterFragment extends DialogFragment{
    /**
     * Set in onCreateDialog and used by the chip listener to deselect each tapped chip.
     */
    ChipCloud cc = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // No parent view is given because the AlertDialog hosts this view once builder.setView
        // attaches it.
        final View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_filter,null);
        cc = v.findViewById(R.id.comic_tags);
        cc.setMode(ChipCloud.Mode.SINGLE);
        // getArguments() returns null when no bundle was set, so whoever creates this dialog must
        // supply one; only a missing "tags" entry is handled below.
        final String[] tags = getArguments().getStringArray("tags");
        if (tags == null) {
            Toast.makeText(v.getContext(), "Genre not Ready", Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            cc.addChips(tags);
        }
        cc.setChipListener(new ChipListener() {
            public void chipSelected(int index) {
                cc.chipDeselected(index);
                // Example: the label "Slice of Life (12)" gives the title "Slice of Life" and the
                // slug "slice-of-life".
                String title = getRaw(tags[index]);
                String slug = title.toLowerCase().replace(' ', '-');
                Intent intent = new Intent(v.getContext(), SearchActivity.class);
                intent.putExtra("mode", "genre");
                intent.putExtra("query", slug);
                intent.putExtra("display", title);
                dismiss();
                v.getContext().startActivity(intent);
            }

            public void chipDeselected(int index) {
            }
        });
        builder.setView(v);
        return builder.create();
    }

    // Strips a trailing " (...)" suffix from the tag label
    private String getRaw(String text) {
        //  Pattern compiling code
        Pattern pattern = Pattern.compile("(.+)(\\ \\(.+\\))");
        // Find instance of pattern matches
        Matcher matcher = pattern.matcher(text);
        StringBuffer result = new StringBuffer(text.length());
        // The pattern needs some text, then a space, then a parenthesised part. The groups are
        // greedy, so "A (b) (c)" keeps "A (b)". A label with no match is copied unchanged by
        // appendTail.
        while (matcher.find()) {
            matcher.appendReplacement(result,
                    Matcher.quoteReplacement(matcher.group(1)));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
