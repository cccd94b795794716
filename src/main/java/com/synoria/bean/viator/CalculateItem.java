/*
 * Serializable item with travellers, a tour grade code, a product code and a travel date.
 */
package com.synoria.bean.viator;

import java.io.Serializable;
import java.util.List;

public class CalculateItem implements Serializable {
    public List<Traveller> travellers;
    public String tourGradeCode;
    public String productCode;
    public String travelDate;
}
