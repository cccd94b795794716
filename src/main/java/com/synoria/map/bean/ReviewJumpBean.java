/*
 * Empty serializable type with no fields or methods of its own.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class ReviewJumpBean implements Serializable {
}
