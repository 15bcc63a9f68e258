// Stand-in for MPAndroidChart (not served): the slices of a pie chart and their colours; value labels are not drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private List<Integer> colors = new ArrayList<>(List.of(Color.rgb(140, 234, 255)));

    public PieDataSet(List<PieEntry> yVals, String label) {
        entries = yVals;
    }

    public void setValueTextSize(float size) {
    }

    public void setSliceSpace(float spaceDp) {
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }
}
