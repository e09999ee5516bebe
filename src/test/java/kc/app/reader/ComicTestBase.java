package kc.app.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kc.app.reader.db.DaoSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers shared by the detail, chapter, reader and download tests. */
abstract class ComicTestBase extends AppTestBase {

    static DaoSession db() {
        DaoSession s = ((Komikcast) RuntimeEnvironment.getApplication()).getDaoSession();
        s.clear();
        return s;
    }

    /** Opens a comic as a card tap does (extras id and title) and waits for its chapter rows. */
    static ComicDetailActivity detail(String id, String title, int chapters) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ComicDetailActivity.class)
                .putExtra("id", id).putExtra("title", title);
        ComicDetailActivity a = Robolectric.buildActivity(ComicDetailActivity.class, i).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_chapter);
        waitFor(() -> rv.getAdapter().getItemCount() == chapters && rv.getChildCount() == chapters);
        return a;
    }

    /** A view of the chapter row at position in the detail screen. */
    static <T extends View> T row(Activity a, int position, int id) {
        RecyclerView rv = a.findViewById(R.id.rv_chapter);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Builds the activity the app started last, checking its class. */
    static <T extends Activity> T follow(Class<T> cls) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The first view under root showing text. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = text(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }
}
