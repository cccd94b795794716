/*
 * Pairs an MPoint with a name through two public fields.
 */
package com.synoria.map.bean;

import com.synoria.bean.MPoint;
import java.io.Serializable;

public class CenterMapBean implements Serializable {
    public MPoint mPoint;
    public String centerMapName;
}
