package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * Protocol data kept from the bracelet; the app only clears this table (factory reset).
 */
public class ProtocolModelItem extends DataSupport {
}
