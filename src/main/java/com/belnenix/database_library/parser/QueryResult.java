/*
 * Rows DatabaseFacade read from one query, in cursor order; empty when nothing matched.
 */
package com.belnenix.database_library.parser;

import java.util.List;

public class QueryResult {
    private final List<QueryResultRow> mRows;

    public QueryResult(List<QueryResultRow> rows) {
        mRows = rows;
    }

    public List<QueryResultRow> getQueryResults() {
        return mRows;
    }
}
