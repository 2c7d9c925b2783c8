package com.welvivex.ipa.extension

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日期 String  String yyyy-MM-dd HH:mm:ss 转为 Long
 */
@Throws(ParseException::class)
fun String.parseStringToLongTime(): Long {
    // An empty string gives 0; any other text not matching the pattern throws ParseException.
    // Parsing uses the device's default time zone.
    return if (isEmpty()) {
        0
    } else {
        val initialFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return initialFormat.parse(this).time
    }
}

/**
 * 日期 Long  Long 转为 String yyyy-MM-dd HH:mm:ss
 */
fun Long.parseLongTimeToString(): String {
    // 0 gives an empty string rather than the epoch date.
    return if (this == 0.toLong()) {
        ""
    } else {
        val date = Date(this)
        val initialFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return initialFormat.format(date)
    }
}

/**
 * 日期 Long  Long 转为 String HH:mm
 */
fun Long.parseLongTimeToString_HH_mm(): String {
    // 0 gives "00:00"; other values are formatted as wall-clock time in the default time zone.
    return if (this == 0.toLong()) {
        "00:00"
    } else {
        val date = Date(this)
        val initialFormat = SimpleDateFormat("HH:mm", Locale.CHINA)
        return initialFormat.format(date)
    }
}

/**
 * 时间戳 Long  Long 转为 String HH:mm
 */
fun Long.parseLongTimeToString_HH_mm_Sleep(): String {
    // Treats the value as a duration, not a timestamp, e.g. 5400000 ms gives hour 1, mins 30, so
    // "1:30"; minutes take two digits ("8:05").
    return if (this == 0.toLong()) {
        "00:00"
    } else {
        val hour = this / 1000 / 60 / 60
        val mins = this / 1000 / 60 - 60 * hour
        return String.format("%d:%02d", hour, mins)
    }
}
