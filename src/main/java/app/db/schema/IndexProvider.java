/*
 * Exposes the list of column indexes that a source wants created.
 */
package app.db.schema;

import java.util.List;

public interface IndexProvider {

    List<ColumnIndex> getIndexes();
}
