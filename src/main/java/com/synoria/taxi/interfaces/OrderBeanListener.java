package com.synoria.taxi.interfaces;

import com.synoria.taxi.bean.OrderBean;

/**
 * Receives an order once it has been fetched.
 */
public interface OrderBeanListener {
    OrderBean setOrderBean(OrderBean orderBean);
}
