/*
 * Bottom sheet with two single-select chip clouds: genres from the "tags" argument and types from
 * the "typetags" argument. Tapping a chip strips any trailing parenthesised part of its label with
 * getRaw and builds a lowercase hyphenated slug. It then closes the sheet and opens SearchActivity
 * with mode "genre" or "type", the slug as the query and the stripped label as display text. If
 * either array is missing, the sheet shows a toast and dismisses itself.
 */
package kc.app.reader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kc.app.reader.R;
import kc.app.reader.SearchActivity;

public class FilterBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Genre chips, kept as a field so its listener can deselect the tapped chip.
     */
    ChipCloud cc = null;
    ChipCloud ccType = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.bottom_sheet_filter,container,false);
        cc = v.findViewById(R.id.comic_tags);
        cc.setMode(ChipCloud.Mode.SINGLE);
        // getArguments() returns null when no bundle was set, so whoever creates this sheet must
        // supply one.
        final String[] tags = getArguments().getStringArray("tags");
        if (tags == null) {
            Toast.makeText(v.getContext(), "Genre not Ready", Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            cc.addChips(tags);
        }
        cc.setChipListener(new ChipListener() {
            public void chipSelected(int index) {
                // Deselect at once so that no chip stays selected after the tap.
                cc.chipDeselected(index);
                String title = getRaw(tags[index]);
                // Example: "Slice of Life (12)" becomes the title "Slice of Life" and the slug
                // "slice-of-life".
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

        ccType = v.findViewById(R.id.type_tags);
        ccType.setMode(ChipCloud.Mode.SINGLE);
        // Checked on its own, so a missing type list shows its own toast even when the genres
        // loaded.
        final String[] tagsType = getArguments().getStringArray("typetags");
        if (tagsType == null) {
            Toast.makeText(v.getContext(), "Type not Ready", Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            ccType.addChips(tagsType);
        }
        ccType.setChipListener(new ChipListener() {
            public void chipSelected(int index) {
                ccType.chipDeselected(index);
                String title = getRaw(tagsType[index]);
                String slug = title.toLowerCase().replace(' ', '-');
                Intent intent = new Intent(v.getContext(), SearchActivity.class);
                // Only this mode value differs from the genre listener.
                intent.putExtra("mode", "type");
                intent.putExtra("query", slug);
                intent.putExtra("display", title);
                dismiss();
                v.getContext().startActivity(intent);
            }

            public void chipDeselected(int index) {
            }
        });
        return v;
    }

    // Strips a trailing " (...)" suffix from the tag label
    private String getRaw(String text) {
        //  Pattern compiling code
        Pattern pattern = Pattern.compile("(.+)(\\ \\(.+\\))");
        // Find instance of pattern matches
        Matcher matcher = pattern.matcher(text);
        StringBuffer result = new StringBuffer(text.length());
        // The groups are greedy, so everything before the last " (...)" is kept: "A (b) (c)"
        // yields "A (b)". A label with no match is copied unchanged by appendTail.
        while (matcher.find()) {
            matcher.appendReplacement(result,
                    Matcher.quoteReplacement(matcher.group(1)));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
