/*
 * An empty serializable type with no fields, carrying no data.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class TipEvent implements Serializable {
}
