// Stand-in for com.addisonelliott.segmentedbutton.SegmentedButtonGroup of the SegmentedButton
// library, which no registry here serves. A plain horizontal LinearLayout whose child views (for
// example TextViews or Buttons named in the layout) are the segments; no custom attributes.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of segments of which one is selected. The selected child is marked with setSelected, so
 * a selector drawable or colour in the layout shows it. A tap on a child selects it and tells the
 * listener, as setPosition does.
 */
public class SegmentedButtonGroup extends LinearLayout {

    private int position = 0;
    private OnPositionChangedListener onPositionChangedListener;

    /**
     * Used when the group is inflated from a layout.
     */
    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Every child becomes a segment: a tap selects it by its index.
     */
    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        child.setClickable(true);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = indexOfChild(v);
                if (index >= 0) {
                    setPosition(index, true);
                }
            }
        });
        child.setSelected(indexOfChild(child) == position);
    }

    /**
     * Selects the segment at the position and calls the listener, even when it was already
     * selected. A position outside the segments is ignored. There is no animation.
     */
    public void setPosition(int position, boolean animate) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (onPositionChangedListener != null) {
            onPositionChangedListener.onPositionChanged(position);
        }
    }

    /**
     * The selected segment's index, 0 until another is chosen.
     */
    public int getPosition() {
        return position;
    }

    public void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        this.onPositionChangedListener = onPositionChangedListener;
    }

    /**
     * Told the index of each newly selected segment.
     */
    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }
}
