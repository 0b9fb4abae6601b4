package com.belnenix.smartsensor.view.history;

import com.belnenix.smartsensor.peripheral.belnenixSensorUtils.RHTDataPoint;

import java.util.List;
import java.util.Map;

/**
 * History points keyed by device address; the lists may be changed (sorted) by the reader.
 */
public class HistoryResult {
    private final Map<String, List<RHTDataPoint>> mResults;

    public HistoryResult(Map<String, List<RHTDataPoint>> results) {
        mResults = results;
    }

    public Map<String, List<RHTDataPoint>> getResults() {
        return mResults;
    }
}
