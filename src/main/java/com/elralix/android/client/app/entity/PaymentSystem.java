package com.elralix.android.client.app.entity;

import java.util.Map;

/**
 * A payment system; packages maps an app package to its products' prices.
 */
public class PaymentSystem {

    public String type;
    public Map<String, Map<String, Integer>> packages;
}
