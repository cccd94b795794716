/*
 * Serializable traveller entry holding only a band id as a long.
 */
package com.synoria.bean.viator;

import java.io.Serializable;

public class Traveller implements Serializable {
    public long bandId;
}
