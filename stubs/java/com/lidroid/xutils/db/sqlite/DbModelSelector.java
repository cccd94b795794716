// Stands in for xUtils' DbModelSelector (xUtils is served by no registry): a SELECT of chosen columns, read back as DbModel rows.
package com.lidroid.xutils.db.sqlite;

public class DbModelSelector {
    private final Selector selector;
    private final String[] columnExpressions;
    private String groupByColumnName;
    private WhereBuilder having;

    DbModelSelector(Selector selector, String... columnExpressions) {
        this.selector = selector;
        this.columnExpressions = columnExpressions;
    }

    public static DbModelSelector from(Class<?> entityType) {
        return new DbModelSelector(Selector.from(entityType), (String[]) null);
    }

    public Class<?> getEntityType() {
        return selector.getEntityType();
    }

    public DbModelSelector where(WhereBuilder whereBuilder) {
        selector.where(whereBuilder);
        return this;
    }

    public DbModelSelector where(String columnName, String op, Object value) {
        selector.where(columnName, op, value);
        return this;
    }

    public DbModelSelector and(String columnName, String op, Object value) {
        selector.and(columnName, op, value);
        return this;
    }

    public DbModelSelector or(String columnName, String op, Object value) {
        selector.or(columnName, op, value);
        return this;
    }

    public DbModelSelector groupBy(String columnName) {
        this.groupByColumnName = columnName;
        return this;
    }

    public DbModelSelector having(WhereBuilder whereBuilder) {
        this.having = whereBuilder;
        return this;
    }

    public DbModelSelector select(String... columnExpressions) {
        return new DbModelSelector(selector, columnExpressions).groupBy(groupByColumnName).having(having);
    }

    public DbModelSelector orderBy(String columnName) {
        selector.orderBy(columnName);
        return this;
    }

    public DbModelSelector orderBy(String columnName, boolean desc) {
        selector.orderBy(columnName, desc);
        return this;
    }

    public DbModelSelector limit(int limit) {
        selector.limit(limit);
        return this;
    }

    public DbModelSelector offset(int offset) {
        selector.offset(offset);
        return this;
    }

    public String[] getArgs() {
        String[] a = selector.getArgs();
        if (having == null) return a;
        String[] h = having.getArgs();
        String[] out = new String[a.length + h.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(h, 0, out, a.length, h.length);
        return out;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (columnExpressions != null && columnExpressions.length > 0) {
            for (int i = 0; i < columnExpressions.length; i++) {
                if (i > 0) sb.append(',');
                sb.append(columnExpressions[i]);
            }
        } else if (groupByColumnName != null) {
            sb.append(groupByColumnName);
        } else {
            sb.append('*');
        }
        // The table name here is always made from the class name, because Selector.tableName in
        // this stub ignores a @Table annotation, which xUtils honours.
        sb.append(" FROM \"").append(Selector.tableName(selector.getEntityType())).append('"').append(selector.tail());
        if (groupByColumnName != null) {
            sb.append(" GROUP BY ").append(groupByColumnName);
            if (having != null && having.getWhereItemSize() > 0) sb.append(" HAVING ").append(having.toString());
        }
        sb.append(selector.orderAndLimit());
        return sb.toString();
    }
}
