/*
 * Renders each Section as a row with a title, a subtitle, a nested three-column grid of its comics
 * and a view-more area that starts the section's own intent. A fresh ComicAdapter and
 * GridLayoutManager are built for the inner RecyclerView on every bind. The context used for the
 * view-more click is set each time a ViewHolder is created, and since a holder is always created
 * before it is bound, it is in place before any click can reach it.
 */
package kc.app.reader.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import kc.app.reader.R;
import kc.app.reader.models.Section;
import kc.app.reader.utils.Callback;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.ViewHolder> {

    private Context mContext;
    private List<Section> sectionList;
    /**
     * Reassigned on every bind, so it only refers to the inner adapter built most recently.
     */
    private ComicAdapter comicAdapter = null;


    /**
     * No context is taken here; mContext stays null until the first ViewHolder is created.
     */
    public SectionAdapter(List<Section> sectionList) {
        this.sectionList = sectionList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_list_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Section section = sectionList.get(position);

        holder.title.setText(section.getTitle());
        holder.subtitle.setText(section.getSubtitle());

        // The callback passed here does nothing when called, so presses inside the grid trigger
        // nothing at this level.
        comicAdapter = new ComicAdapter(holder.context, section.getComics(),new Callback() {
            @Override
            public void onInnerItemPressed() {
            }
        });

        // Three columns per row; the layout manager is replaced on each bind rather than reused.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(holder.context, 3);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setItemAnimator(new DefaultItemAnimator());
        holder.recyclerView.setAdapter(comicAdapter);

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches whatever Intent the section supplies, using the context recorded by the
                // latest ViewHolder constructor.
                mContext.startActivity(section.getActions());
            }
        });
    }

    @Override
    public int getItemCount() {
        return sectionList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle;
        public RecyclerView recyclerView;
        public RelativeLayout relativeLayout;
        public Context context;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.sectionTitle);
            subtitle = itemView.findViewById(R.id.sectionSubtitle);
            recyclerView = itemView.findViewById(R.id.sectionRV);
            relativeLayout = itemView.findViewById(R.id.sectionViewMore);
            context = itemView.getContext();
            // Sets the adapter-wide context each time a holder is created, which the view-more
            // click relies on.
            mContext = itemView.getContext();
        }
    }

    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Adds item offsets that space a grid by column and row, with optional outer spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right of 30/10, 20/20
            // and 10/30, so outer edges and the gaps between items are all 30; each product is
            // divided only after multiplying, so spacing 10 gives column 1 a left of 7 and a right
            // of 6.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the same 3 and 30 give 0/20, 10/10 and 20/0, leaving the outer
                // sides flush and each inner gap at 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
