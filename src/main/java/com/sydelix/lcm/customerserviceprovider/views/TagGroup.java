/*
 * A wrapping row layout of text tags where only one can be selected. appendTag adds TagView
 * children. onMeasure and onLayout share one flow routine: the first pass finds the height needed,
 * and the second places the children at the same positions. Tapping a TagView unmarks every other
 * tag, marks itself and passes its text to the listener.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tags laid out in rows, left to right. A tapped tag becomes the checked one and is reported to
 * the OnTagClickListener.
 */
public class TagGroup extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    /**
     * Both spacings start at 8 dp; only the horizontal one can be changed later.
     */
    private int horizontalSpacing;
    private final int verticalSpacing;
    private OnTagClickListener onTagClickListener;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        verticalSpacing = horizontalSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void appendTag(CharSequence tag) {
        addView(new TagView(getContext(), tag));
    }

    public TagView getTagAt(int index) {
        // Every child is taken to be a TagView; any other child would make this cast fail.
        return (TagView) getChildAt(index);
    }

    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
        requestLayout();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first because flow reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width comes straight from the spec, and resolveSize then clamps the height flow
        // needs. For example, 120 px needed under AT_MOST 500 gives 120.
        setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }

    /** Runs the tags into rows of the given width; returns the height they take. */
    private int flow(int width, boolean place) {
        int right = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A new row starts only when the row already holds a tag, so a tag wider than the row
            // still goes alone on its own row. Example with width 300, no padding and spacing 8:
            // tags of width 120 sit at x 0 and x 128. A third would end at 376, so it moves to x 0
            // one row down.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            if (place) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + horizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // The height is the last row's top plus its tallest tag plus the bottom padding.
        return y + rowHeight + getPaddingBottom();
    }

    /**
     * An inner class, not a static one, so the click handler can reach the group's children and
     * listener.
     */
    public class TagView extends TextView {

        TagView(Context context, CharSequence text) {
            super(context);
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            setPadding(padding, padding / 2, padding, padding / 2);
            setGravity(Gravity.CENTER);
            setText(text);
            setChecked(false);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selected and checked state move together, so at most one tag is marked at a
                    // time.
                    for (int i = 0; i < getChildCount(); i++) {
                        getTagAt(i).setSelected(getTagAt(i) == TagView.this);
                        getTagAt(i).setChecked(getTagAt(i) == TagView.this);
                    }
                    if (onTagClickListener != null) {
                        // The listener hears the tag's text only after the marks have been
                        // updated.
                        onTagClickListener.onTagClick(getText().toString());
                    }
                }
            });
        }

        public void setChecked(boolean checked) {
            setBackgroundColor(checked ? 0xFF1E6FD9 : 0xFFE8E8E8);
            setTextColor(checked ? Color.WHITE : 0xFF333333);
        }
    }
}
