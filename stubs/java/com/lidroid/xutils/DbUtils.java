// Stands in for xUtils' DbUtils (xUtils is served by no registry): a small ORM over android.database.sqlite, one table per bean class.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A bean class maps to the table named after its full class name with dots turned into
 * underscores (com.a.B -> com_a_B). Its columns are its own and its superclasses' fields (not
 * static, not transient) of type String, char, the number types, boolean, Date or byte[]; fields of
 * other types are not stored. The id column is the field named "id" (or "_id"): an int/long id is
 * filled in by SQLite on save; a class without one gets no id column and can't be updated or
 * deleted by id. Reads of a table that does not exist yet give null (findFirst/findAll) or 0.
 */
public class DbUtils {
    private static final String TAG = "DbUtils";
    private static final HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();
    private static final HashMap<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase database;
    private final DaoConfig daoConfig;
    private boolean debug = false;
    private boolean allowTransaction = false;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;
        private String dbDir;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            if (dbName != null && dbName.length() > 0) this.dbName = dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }

        public String getDbDir() {
            return dbDir;
        }

        /** A folder for the database file instead of the app's databases folder. */
        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }
    }

    private DbUtils(DaoConfig config) {
        this.daoConfig = config;
        if (config.getDbDir() != null && config.getDbDir().length() > 0) {
            File dir = new File(config.getDbDir());
            if (!dir.exists()) dir.mkdirs();
            this.database = SQLiteDatabase.openOrCreateDatabase(new File(dir, config.getDbName()), null);
        } else {
            this.database = config.getContext().openOrCreateDatabase(config.getDbName(), 0, null);
        }
    }

    public static DbUtils create(Context context) {
        return create(new DaoConfig(context));
    }

    public static DbUtils create(Context context, String dbName) {
        DaoConfig config = new DaoConfig(context);
        config.setDbName(dbName);
        return create(config);
    }

    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DaoConfig config = new DaoConfig(context);
        config.setDbName(dbName);
        config.setDbVersion(dbVersion);
        config.setDbUpgradeListener(listener);
        return create(config);
    }

    /**
     * One instance per database name. A database whose stored version differs from the configured
     * one is handed to the upgrade listener (or, without one, emptied) before the new version is
     * stored; a new database just takes the configured version.
     */
    public static synchronized DbUtils create(DaoConfig config) {
        DbUtils dao = daoMap.get(config.getDbName());
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(config);
            daoMap.put(config.getDbName(), dao);
        }
        SQLiteDatabase db = dao.database;
        int oldVersion = db.getVersion();
        int newVersion = config.getDbVersion();
        if (oldVersion != newVersion) {
            if (oldVersion != 0) {
                DbUpgradeListener listener = config.getDbUpgradeListener();
                if (listener != null) {
                    listener.onUpgrade(dao, oldVersion, newVersion);
                } else {
                    try {
                        dao.dropDb();
                    } catch (DbException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
            db.setVersion(newVersion);
        }
        return dao;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Lets the multi-row calls (saveAll, updateAll, deleteAll of a list ...) run in one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    // ----------------------------------------------------------------- writes

    /** Inserts the bean as a new row; an int/long id gets the new row's id. */
    public void save(Object entity) throws DbException {
        begin();
        try {
            insert(entity, false);
            commit();
        } finally {
            end();
        }
    }

    public boolean saveBindingId(Object entity) throws DbException {
        save(entity);
        // Always true here, because a failed insert throws instead. xUtils' saveBindingId returns
        // false when it cannot get the new row's id.
        return true;
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        begin();
        try {
            for (Object entity : entities) insert(entity, false);
            commit();
        } finally {
            end();
        }
    }

    public void saveBindingIdAll(List<?> entities) throws DbException {
        saveAll(entities);
    }

    /** Inserts, or replaces the row that has the same id. */
    public void replace(Object entity) throws DbException {
        begin();
        try {
            insert(entity, true);
            commit();
        } finally {
            end();
        }
    }

    public void replaceAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        begin();
        try {
            for (Object entity : entities) insert(entity, true);
            commit();
        } finally {
            end();
        }
    }

    /** Updates the row with the bean's id when there is one, else inserts the bean. */
    public void saveOrUpdate(Object entity) throws DbException {
        begin();
        try {
            saveOrUpdateOne(entity);
            commit();
        } finally {
            end();
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        begin();
        try {
            for (Object entity : entities) saveOrUpdateOne(entity);
            commit();
        } finally {
            end();
        }
    }

    /** Writes the bean's columns (all, or the named ones) to the row with its id. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        Table t = table(entity.getClass());
        if (!tableIsExist(entity.getClass())) return;
        Object id = t.idValue(entity);
        if (id == null) throw new DbException("no id to update " + t.name + " by");
        updateWhere(t, entity, t.id.getName() + " = ?", new String[]{String.valueOf(id)}, updateColumnNames);
    }

    /** Writes the bean's columns (all but the id, or the named ones) to every row that matches. */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        Table t = table(entity.getClass());
        if (!tableIsExist(entity.getClass())) return;
        boolean hasWhere = whereBuilder != null && whereBuilder.getWhereItemSize() > 0;
        updateWhere(t, entity, hasWhere ? whereBuilder.toString() : null, hasWhere ? whereBuilder.getArgs() : null, updateColumnNames);
    }

    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        begin();
        try {
            for (Object entity : entities) update(entity, updateColumnNames);
            commit();
        } finally {
            end();
        }
    }

    public void updateAll(List<?> entities, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        begin();
        try {
            for (Object entity : entities) update(entity, whereBuilder, updateColumnNames);
            commit();
        } finally {
            end();
        }
    }

    // ----------------------------------------------------------------- deletes

    /** Deletes the row with the bean's id. */
    public void delete(Object entity) throws DbException {
        Table t = table(entity.getClass());
        Object id = t.idValue(entity);
        if (id == null) throw new DbException("no id to delete " + t.name + " by");
        deleteById(entity.getClass(), id);
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        Table t = table(entityType);
        if (t.id == null) throw new DbException(t.name + " has no id column");
        if (!tableIsExist(entityType)) return;
        try {
            database.delete(t.quoted(), t.id.getName() + " = ?", new String[]{WhereBuilderArgs.of(idValue)});
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Deletes the rows that match; a null or empty builder deletes every row. */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        Table t = table(entityType);
        if (!tableIsExist(entityType)) return;
        boolean hasWhere = whereBuilder != null && whereBuilder.getWhereItemSize() > 0;
        try {
            database.delete(t.quoted(), hasWhere ? whereBuilder.toString() : null, hasWhere ? whereBuilder.getArgs() : null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        begin();
        try {
            for (Object entity : entities) delete(entity);
            commit();
        } finally {
            end();
        }
    }

    // ----------------------------------------------------------------- reads

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table t = table(entityType);
        if (t.id == null) throw new DbException(t.name + " has no id column");
        return findFirst(Selector.from(entityType).where(t.id.getName(), "=", idValue));
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) return null;
        Table t = table(selector.getEntityType());
        List<T> result = new ArrayList<T>();
        Cursor cursor = query(selector.toString(), selector.getArgs());
        try {
            while (cursor.moveToNext()) result.add((T) t.read(cursor));
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public DbModel findDbModelFirst(DbModelSelector selector) throws DbException {
        List<DbModel> list = findDbModelAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) return null;
        return readModels(query(selector.toString(), selector.getArgs()));
    }

    /** Runs a query of the caller's own; values go in as "?" arguments. */
    public List<DbModel> findDbModelAll(String sql, String... args) throws DbException {
        return readModels(query(sql, args));
    }

    public long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) return 0;
        String sql = selector.toString().replaceFirst("^SELECT \\*", "SELECT count(*)");
        Cursor cursor = query(sql, selector.getArgs());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // ----------------------------------------------------------------- tables and plain SQL

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        execNonQuery(table(entityType).createSql());
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = query("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table(entityType).name});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS " + table(entityType).quoted());
    }

    /** Drops every table of this database. */
    public void dropDb() throws DbException {
        List<String> names = new ArrayList<String>();
        Cursor cursor = query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        } finally {
            cursor.close();
        }
        for (String name : names) execNonQuery("DROP TABLE IF EXISTS \"" + name + "\"");
    }

    /** Runs a statement; values, if any, go in as "?" arguments. */
    public void execNonQuery(String sql, Object... bindArgs) throws DbException {
        if (debug) Log.d(TAG, sql);
        try {
            if (bindArgs == null || bindArgs.length == 0) {
                database.execSQL(sql);
            } else {
                database.execSQL(sql, bindArgs);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Runs a query; values, if any, go in as "?" arguments. The caller closes the cursor. */
    public Cursor execQuery(String sql, String... args) throws DbException {
        return query(sql, args == null || args.length == 0 ? null : args);
    }

    public void close() {
        synchronized (DbUtils.class) {
            daoMap.remove(daoConfig.getDbName());
        }
        database.close();
    }

    // ----------------------------------------------------------------- inner workings

    private Cursor query(String sql, String[] args) throws DbException {
        if (debug) Log.d(TAG, sql);
        try {
            return database.rawQuery(sql, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private List<DbModel> readModels(Cursor cursor) throws DbException {
        List<DbModel> result = new ArrayList<DbModel>();
        try {
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    model.add(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
                }
                result.add(model);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private void insert(Object entity, boolean replace) throws DbException {
        Table t = table(entity.getClass());
        createTableIfNotExist(entity.getClass());
        ContentValues values = t.values(entity, null, t.autoIncrement && (!replace || t.idValue(entity) == null));
        try {
            long rowId = replace
                    ? database.insertWithOnConflict(t.quoted(), null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    : database.insertOrThrow(t.quoted(), null, values);
            if (rowId == -1) throw new DbException("insert into " + t.name + " failed");
            // Runs for save, saveAll, replace and saveOrUpdate too, not only for saveBindingId. In
            // xUtils only the saveBindingId calls bind the new row id, and its save leaves the
            // bean's id as it was.
            if (t.autoIncrement && t.idValue(entity) == null) t.setId(entity, rowId);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void saveOrUpdateOne(Object entity) throws DbException {
        Table t = table(entity.getClass());
        Object id = t.idValue(entity);
        if (id != null && tableIsExist(entity.getClass())
                && count(Selector.from(entity.getClass()).where(t.id.getName(), "=", id)) > 0) {
            update(entity);
        } else {
            insert(entity, t.id != null && !t.autoIncrement);
        }
    }

    private void updateWhere(Table t, Object entity, String where, String[] args, String[] columnNames) throws DbException {
        ContentValues values = t.values(entity, columnNames, true);
        if (values.size() == 0) return;
        try {
            database.update(t.quoted(), values, where, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void begin() {
        if (allowTransaction) database.beginTransaction();
    }

    private void commit() {
        if (allowTransaction) database.setTransactionSuccessful();
    }

    private void end() {
        if (allowTransaction) database.endTransaction();
    }

    private static Table table(Class<?> type) {
        synchronized (tables) {
            Table t = tables.get(type);
            if (t == null) {
                t = new Table(type);
                tables.put(type, t);
            }
            return t;
        }
    }

    /** Turns an id value into the text form SQLite compares with. */
    private static final class WhereBuilderArgs {
        static String of(Object value) {
            return WhereBuilder.b("x", "=", value).getArgs()[0];
        }
    }

    /** What one bean class maps to. */
    private static final class Table {
        final Class<?> type;
        final String name;
        final Field id;
        final boolean autoIncrement;
        final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();

        Table(Class<?> type) {
            this.type = type;
            this.name = Selector.tableName(type);
            List<Class<?>> chain = new ArrayList<Class<?>>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
            Field idField = null;
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Only modifiers and field types decide the columns and the id here. xUtils
                    // also reads its own annotations (such as @Table, @Id, @Column, @Transient and
                    // @Foreign) for names, the id, and skipped or linked fields, and this stub
                    // reads none of them.
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                    if (sqlType(f.getType()) == null || columns.containsKey(f.getName())) continue;
                    f.setAccessible(true);
                    columns.put(f.getName(), f);
                    if (idField == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) idField = f;
                }
            }
            this.id = idField;
            Class<?> it = idField == null ? null : idField.getType();
            this.autoIncrement = it == int.class || it == long.class || it == Integer.class || it == Long.class;
        }

        String quoted() {
            return "\"" + name + "\"";
        }

        String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quoted()).append(" (");
            boolean first = true;
            if (id != null) {
                sb.append('"').append(id.getName()).append("\" ").append(autoIncrement ? "INTEGER PRIMARY KEY AUTOINCREMENT" : "TEXT PRIMARY KEY");
                first = false;
            }
            for (Field f : columns.values()) {
                if (f == id) continue;
                if (!first) sb.append(", ");
                sb.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
                first = false;
            }
            return sb.append(')').toString();
        }

        /** The id's value, or null when there is no id or an int/long id is still 0. */
        Object idValue(Object entity) throws DbException {
            if (id == null) return null;
            try {
                Object v = id.get(entity);
                if (autoIncrement && v != null && ((Number) v).longValue() == 0) return null;
                return v;
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void setId(Object entity, long rowId) throws DbException {
            try {
                Class<?> it = id.getType();
                if (it == int.class || it == Integer.class) id.set(entity, (int) rowId);
                else id.set(entity, rowId);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        ContentValues values(Object entity, String[] only, boolean skipId) throws DbException {
            ContentValues cv = new ContentValues();
            try {
                for (Map.Entry<String, Field> e : columns.entrySet()) {
                    Field f = e.getValue();
                    if (f == id && skipId) continue;
                    if (only != null && only.length > 0 && !contains(only, e.getKey())) continue;
                    put(cv, e.getKey(), f.get(entity));
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
            return cv;
        }

        Object read(Cursor cursor) throws Exception {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field f = columns.get(cursor.getColumnName(i));
                if (f == null) continue;
                Class<?> ft = f.getType();
                if (cursor.isNull(i)) {
                    if (!ft.isPrimitive()) f.set(entity, null);
                    continue;
                }
                if (ft == String.class) f.set(entity, cursor.getString(i));
                else if (ft == int.class || ft == Integer.class) f.set(entity, cursor.getInt(i));
                else if (ft == long.class || ft == Long.class) f.set(entity, cursor.getLong(i));
                else if (ft == boolean.class || ft == Boolean.class) f.set(entity, cursor.getInt(i) != 0);
                else if (ft == double.class || ft == Double.class) f.set(entity, cursor.getDouble(i));
                else if (ft == float.class || ft == Float.class) f.set(entity, cursor.getFloat(i));
                else if (ft == short.class || ft == Short.class) f.set(entity, cursor.getShort(i));
                else if (ft == byte.class || ft == Byte.class) f.set(entity, (byte) cursor.getInt(i));
                else if (ft == char.class || ft == Character.class) {
                    String s = cursor.getString(i);
                    if (s.length() > 0) f.set(entity, s.charAt(0));
                } else if (ft == byte[].class) f.set(entity, cursor.getBlob(i));
                else if (Date.class.isAssignableFrom(ft)) {
                    long ms = cursor.getLong(i);
                    f.set(entity, ft == java.sql.Date.class ? new java.sql.Date(ms) : new Date(ms));
                }
            }
            return entity;
        }

        private static boolean contains(String[] names, String name) {
            for (String n : names) if (name.equals(n)) return true;
            return false;
        }

        private static void put(ContentValues cv, String key, Object v) {
            if (v == null) cv.putNull(key);
            else if (v instanceof String) cv.put(key, (String) v);
            else if (v instanceof Boolean) cv.put(key, ((Boolean) v) ? 1L : 0L);
            else if (v instanceof Double || v instanceof Float) cv.put(key, ((Number) v).doubleValue());
            else if (v instanceof Number) cv.put(key, ((Number) v).longValue());
            else if (v instanceof Character) cv.put(key, String.valueOf(v));
            else if (v instanceof Date) cv.put(key, ((Date) v).getTime());
            else if (v instanceof byte[]) cv.put(key, (byte[]) v);
        }

        static String sqlType(Class<?> t) {
            if (t == String.class || t == char.class || t == Character.class) return "TEXT";
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                    || t == boolean.class || t == Boolean.class || Date.class.isAssignableFrom(t)) return "INTEGER";
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
            if (t == byte[].class) return "BLOB";
            return null;
        }
    }
}
