package com.synoria.taxi.interfaces;

/**
 * Told when a driver taps an order in the list of orders around him.
 */
public interface DriverOrderListClickListener {
    void driverOrderListClick(long orderId, int position);
}
