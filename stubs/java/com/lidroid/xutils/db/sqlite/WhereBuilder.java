// Stands in for xUtils' WhereBuilder (xUtils is served by no registry): builds a WHERE clause whose values travel as "?" arguments.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();
    private int itemSize;

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append(itemSize == 0 ? null : "AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append(itemSize == 0 ? null : "OR", columnName, op, value);
    }

    public WhereBuilder and(WhereBuilder where) {
        return group(itemSize == 0 ? null : "AND", where);
    }

    public WhereBuilder or(WhereBuilder where) {
        return group(itemSize == 0 ? null : "OR", where);
    }

    /** Adds a piece of SQL as it is (no values of its own). */
    public WhereBuilder expr(String expr) {
        if (sql.length() > 0) sql.append(' ');
        sql.append(expr);
        itemSize++;
        return this;
    }

    public int getWhereItemSize() {
        return itemSize;
    }

    /** The values for the "?" in toString(), in order, as SQLite binds them. */
    public String[] getArgs() {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) out[i] = toArg(args.get(i));
        return out;
    }

    @Override
    public String toString() {
        return sql.toString();
    }

    private WhereBuilder group(String join, WhereBuilder where) {
        if (where == null || where.itemSize == 0) return this;
        if (join != null) sql.append(' ').append(join).append(' ');
        sql.append('(').append(where.sql).append(')');
        args.addAll(where.args);
        itemSize++;
        return this;
    }

    private WhereBuilder append(String join, String columnName, String op, Object value) {
        if (join != null) sql.append(' ').append(join).append(' ');
        String o = op.trim().toUpperCase();
        sql.append(columnName);
        if (value == null && ("=".equals(o) || "IS".equals(o))) {
            sql.append(" IS NULL");
        } else if (value == null && ("!=".equals(o) || "<>".equals(o) || "IS NOT".equals(o))) {
            sql.append(" IS NOT NULL");
        } else if ("IN".equals(o) || "NOT IN".equals(o)) {
            List<Object> items = items(value);
            sql.append(' ').append(o).append(" (");
            for (int i = 0; i < items.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(items.get(i));
            }
            sql.append(')');
        } else if ("BETWEEN".equals(o)) {
            List<Object> items = items(value);
            if (items.size() != 2) throw new IllegalArgumentException("BETWEEN takes two values");
            sql.append(" BETWEEN ? AND ?");
            args.addAll(items);
        } else {
            // Each value goes into args and the text only gets a ? mark, so toString() works only
            // together with getArgs(). The xUtils WhereBuilder writes each value into the SQL text
            // itself, with text values in quotes.
            sql.append(' ').append(o).append(" ?");
            args.add(value);
        }
        itemSize++;
        return this;
    }

    private static List<Object> items(Object value) {
        List<Object> items = new ArrayList<Object>();
        if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) items.add(Array.get(value, i));
        } else {
            items.add(value);
        }
        return items;
    }

    static String toArg(Object value) {
        if (value == null) return null;
        if (value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
        if (value instanceof Date) return String.valueOf(((Date) value).getTime());
        return String.valueOf(value);
    }
}
