/*
 * Serializable wrapper whose public RateInfo field lists the RateInfoBean rates.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class RateInfo implements Serializable {
    public List<RateInfoBean> RateInfo;
}
