/*
 * Serializable event whose type and content are public fields, set and read directly without
 * accessors.
 */
package com.synoria.chat.bean;

import java.io.Serializable;

public class SharePoiEvent implements Serializable {
    public int type;
    public String content;
}
