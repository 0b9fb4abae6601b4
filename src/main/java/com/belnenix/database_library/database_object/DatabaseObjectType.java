/*
 * Kinds of database object; TABLE is the only one.
 */
package com.belnenix.database_library.database_object;

public enum DatabaseObjectType {
    TABLE
}
