package com.store.links;

/**
 * The two app stores, matching StoreLinks' two URI builders.
 */
public enum StoreType {
    GOOGLEPLAY,
    AMAZON
}
