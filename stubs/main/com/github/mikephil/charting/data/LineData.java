/*
 * Stand-in for the chart library's LineData (the chart library is served by no registry): the data
 * sets one LineChart draws, with their x and y extents.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<ILineDataSet> dataSets;

    public LineData() {
        dataSets = new ArrayList<>();
    }

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public LineData(ILineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public void addDataSet(ILineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /** Entries of all sets together. */
    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets) {
            count += ((LineDataSet) set).getEntries().size();
        }
        return count;
    }

    /** {min x, max x} over all entries, or null without entries (entries are in ascending x). */
    public float[] getXExtent() {
        float[] extent = null;
        for (ILineDataSet set : dataSets) {
            List<Entry> entries = ((LineDataSet) set).getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            float first = entries.get(0).getX();
            float last = entries.get(entries.size() - 1).getX();
            if (extent == null) {
                extent = new float[]{first, last};
            } else {
                extent[0] = Math.min(extent[0], first);
                extent[1] = Math.max(extent[1], last);
            }
        }
        return extent;
    }

    /** {min y, max y} of the shown values with x in [fromX, toX], or null when there are none. */
    public float[] getYExtent(float fromX, float toX) {
        float[] extent = null;
        for (ILineDataSet set : dataSets) {
            for (Entry entry : ((LineDataSet) set).getEntries()) {
                if (entry.getX() < fromX || entry.getX() > toX) {
                    continue;
                }
                float y = entry.getY();
                if (extent == null) {
                    extent = new float[]{y, y};
                } else {
                    extent[0] = Math.min(extent[0], y);
                    extent[1] = Math.max(extent[1], y);
                }
            }
        }
        return extent;
    }
}
