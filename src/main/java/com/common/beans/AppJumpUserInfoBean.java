/*
 * Empty serializable type: an instance holds no fields and no state.
 */
package com.common.beans;

import java.io.Serializable;

public class AppJumpUserInfoBean implements Serializable {
}
