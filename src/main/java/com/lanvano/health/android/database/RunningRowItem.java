package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * Running data kept from the bracelet; the app only clears this table (factory reset).
 */
public class RunningRowItem extends DataSupport {
}
