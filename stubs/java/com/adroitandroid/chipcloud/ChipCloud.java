// Stand-in for the ChipCloud library: a wrapping row of selectable text chips.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChipCloud extends ViewGroup {

    public enum Mode { SINGLE, MULTI, REQUIRED, NONE }

    private Mode mode = Mode.SINGLE;
    private ChipListener chipListener;
    private final int gap;

    /**
     * Layout XML attributes go only to the superclass, so colours, text size, spacing and select
     * mode stay fixed here; the library reads all of these from the view's XML attributes.
     */
    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = dp(6);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setChipListener(ChipListener listener) {
        chipListener = listener;
    }

    public void addChips(String[] labels) {
        for (String label : labels) {
            addChip(label);
        }
    }

    public void addChip(String label) {
        final TextView chip = new TextView(getContext());
        chip.setText(label);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        chip.setPadding(dp(12), dp(6), dp(12), dp(6));
        chip.setBackground(chipBackground());
        chip.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.WHITE, Color.parseColor("#212121")}));
        chip.setClickable(true);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onChipClick(indexOfChild(v));
            }
        });
        addView(chip);
    }

    public void chipDeselected(int index) {
        getChildAt(index).setSelected(false);
        if (chipListener != null) {
            chipListener.chipDeselected(index);
        }
    }

    private void onChipClick(int index) {
        if (mode == Mode.NONE) {
            return;
        }
        if (getChildAt(index).isSelected()) {
            if (mode != Mode.REQUIRED) {
                chipDeselected(index);
            }
            return;
        }
        if (mode != Mode.MULTI) {
            for (int i = 0; i < getChildCount(); i++) {
                if (i != index && getChildAt(i).isSelected()) {
                    chipDeselected(i);
                }
            }
        }
        getChildAt(index).setSelected(true);
        if (chipListener != null) {
            chipListener.chipSelected(index);
        }
    }

    private StateListDrawable chipBackground() {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_selected}, rounded(Color.parseColor("#00796B")));
        d.addState(new int[]{}, rounded(Color.parseColor("#E0E0E0")));
        return d;
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        g.setCornerRadius(dp(16));
        return g;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec);
        int inner = maxWidth == Integer.MAX_VALUE ? maxWidth : maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int childSpec = MeasureSpec.makeMeasureSpec(Math.max(inner, 0),
                inner == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > inner) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += w;
            usedWidth = Math.max(usedWidth, x);
            x += gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
                : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(), maxWidth);
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > inner) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
