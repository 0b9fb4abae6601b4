package com.belnenix.database_library.parser;

import java.util.List;

/**
 * One row of a query, cells kept as text (null for SQL NULL).
 */
public class QueryResultRow {
    private final List<String> mCells;

    public QueryResultRow(List<String> cells) {
        mCells = cells;
    }

    /**
     * The number of columns in the row.
     */
    public int getResultRowNumber() {
        return mCells.size();
    }

    public String getString(int column) {
        return mCells.get(column);
    }

    public long getLong(int column) {
        return Long.parseLong(mCells.get(column));
    }

    public int getInt(int column) {
        return Integer.parseInt(mCells.get(column));
    }

    public float getFloat(int column) {
        return Float.parseFloat(mCells.get(column));
    }
}
