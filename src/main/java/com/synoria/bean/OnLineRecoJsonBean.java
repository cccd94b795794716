/*
 * Serializable class that declares no fields, constructors or methods of its own.
 */
package com.synoria.bean;

import java.io.Serializable;

public class OnLineRecoJsonBean implements Serializable {
}
