@file:JvmName("DateUtils")

package com.cyvotix.buslocation

import java.util.Date

/**
 * The time from later back to earlier, as a Date whose time is that many milliseconds.
 */
fun difference(later: Date, earlier: Date): Date = Date(later.time - earlier.time)
