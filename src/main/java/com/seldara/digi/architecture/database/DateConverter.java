/*
 * Room type converters that store a Date as its epoch-millisecond Long and back, mapping null to
 * null both ways so nullable columns round-trip.
 */
package com.seldara.digi.architecture.database;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    @TypeConverter
    public static Date toDate(Long timestamp){
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimeStamp(Date date){
        return date == null ? null : date.getTime();
    }
}
