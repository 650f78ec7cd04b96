// Stand-in for LitePal's ClusterQuery: the chain DataSupport.where(...)/order(...) builds, run by
// find(Class) against that class's table.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private String[] conditions;
    private String orderBy;

    ClusterQuery() {
    }

    /** conditions[0] is the where clause, the rest its arguments. */
    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    /** The matching rows of the class's table, as objects of that class. */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, orderBy, null);
    }
}
