// Stands in for xUtils' DbModel (xUtils is served by no registry): one result row as column name -> text value.
package com.lidroid.xutils.db.table;

import java.util.Date;
import java.util.HashMap;

public class DbModel {
    private final HashMap<String, String> dataMap = new HashMap<String, String>();

    public String getString(String columnName) {
        return dataMap.get(columnName);
    }

    public int getInt(String columnName) {
        return Integer.parseInt(dataMap.get(columnName));
    }

    public long getLong(String columnName) {
        return Long.parseLong(dataMap.get(columnName));
    }

    public float getFloat(String columnName) {
        return Float.parseFloat(dataMap.get(columnName));
    }

    public double getDouble(String columnName) {
        return Double.parseDouble(dataMap.get(columnName));
    }

    public boolean getBoolean(String columnName) {
        String value = dataMap.get(columnName);
        return value != null && (value.length() == 1 ? "1".equals(value) : Boolean.parseBoolean(value));
    }

    public Date getDate(String columnName) {
        return new Date(getLong(columnName));
    }

    public boolean isEmpty(String columnName) {
        String value = dataMap.get(columnName);
        return value == null || value.length() == 0;
    }

    public void add(String columnName, String valueStr) {
        dataMap.put(columnName, valueStr);
    }

    public HashMap<String, String> getDataMap() {
        return dataMap;
    }
}
