/*
 * An empty serializable class that declares no fields or methods of its own.
 */
package com.synoria.bean;

import java.io.Serializable;

public class ShoppingBean implements Serializable {
}
