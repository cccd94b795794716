/*
 * Wraps a POIGenInforBean in a public information field with no accessor.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class GetPOIGenInforBean implements Serializable {
    public POIGenInforBean information;
}
