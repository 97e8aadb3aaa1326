/*
 * Builds order numbers from the current time to the millisecond, followed by a process-wide
 * counter.
 */
package com.u2.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class Util {

    private static final AtomicInteger SEQ = new AtomicInteger();

    /**
     * A new order number on each call: the time, then a running number.
     */
    public static String getOutTradeNo() {
        // A new formatter is made per call because SimpleDateFormat isn't thread-safe. With 17
        // time digits T, successive calls give T1, T2 and so on, so two calls in the same
        // millisecond still differ.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + SEQ.incrementAndGet();
    }
}
