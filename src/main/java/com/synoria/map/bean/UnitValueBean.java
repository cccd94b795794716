/*
 * Serializable holder of a number, its unit and both as text.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class UnitValueBean implements Serializable {
    public String m_strNumber;
    public String m_strUnit;
    public String m_strNumberWithUnit;
}
