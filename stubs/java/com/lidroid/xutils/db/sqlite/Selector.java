// Stands in for xUtils' Selector (xUtils is served by no registry): a SELECT on one bean class's table.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    protected final Class<?> entityType;
    protected WhereBuilder whereBuilder;
    protected final List<String> orderBy = new ArrayList<String>();
    protected int limit = 0;
    protected int offset = 0;

    protected Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        where().and(columnName, op, value);
        return this;
    }

    public Selector and(WhereBuilder where) {
        where().and(where);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        where().or(columnName, op, value);
        return this;
    }

    public Selector or(WhereBuilder where) {
        where().or(where);
        return this;
    }

    public Selector expr(String expr) {
        where().expr(expr);
        return this;
    }

    public Selector orderBy(String columnName) {
        orderBy.add(columnName);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(columnName + (desc ? " DESC" : ""));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** Selects only the named columns; the rows come back as DbModel. */
    public DbModelSelector select(String... columnExpressions) {
        return new DbModelSelector(this, columnExpressions);
    }

    public DbModelSelector groupBy(String columnName) {
        return new DbModelSelector(this, (String[]) null).groupBy(columnName);
    }

    private WhereBuilder where() {
        if (whereBuilder == null) whereBuilder = WhereBuilder.b();
        return whereBuilder;
    }

    /** The values for the "?" in toString(). */
    public String[] getArgs() {
        return whereBuilder == null ? new String[0] : whereBuilder.getArgs();
    }

    String tail() {
        StringBuilder sb = new StringBuilder();
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sb.append(" WHERE ").append(whereBuilder.toString());
        }
        return sb.toString();
    }

    String orderAndLimit() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < orderBy.size(); i++) {
            sb.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        }
        return sb.toString();
    }

    /**
     * Always uses the class name with dots turned into underscores. xUtils instead takes the name
     * given by a Table annotation on the class when it has one, and this stub ignores that
     * annotation.
     */
    public static String tableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    @Override
    public String toString() {
        return "SELECT * FROM \"" + tableName(entityType) + "\"" + tail() + orderAndLimit();
    }
}
