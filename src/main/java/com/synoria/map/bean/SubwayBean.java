/*
 * Empty serializable type with no members. SubwayHistoryBean extends it.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class SubwayBean implements Serializable {
}
