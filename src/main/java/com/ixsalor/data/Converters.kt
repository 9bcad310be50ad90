/*
 * Turns the list fields of the Room entities into JSON text and back with one shared Gson
 * instance, so each list lives in a single string column. Each list type has a matching pair of to
 * and from converters.
 */
package com.ixsalor.data

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** List columns are stored as JSON strings. */
class Converters {
    private val gson = Gson()

    @TypeConverter
    fun fromStringList(list: List<String>): String = gson.toJson(list)

    /**
     * If the stored text is the JSON literal null, Gson returns null and the elvis operator turns
     * it into an empty list.
     */
    @TypeConverter
    fun toStringList(value: String): List<String> =
        gson.fromJson(value, object : TypeToken<List<String>>() {}.type) ?: emptyList()

    @TypeConverter
    fun fromImageSourceList(list: List<ImageSource>): String = gson.toJson(list)

    @TypeConverter
    fun toImageSourceList(value: String): List<ImageSource> =
        gson.fromJson(value, object : TypeToken<List<ImageSource>>() {}.type) ?: emptyList()

    @TypeConverter
    fun fromIntList(list: List<Int>): String = gson.toJson(list)

    @TypeConverter
    fun toIntList(value: String): List<Int> =
        gson.fromJson(value, object : TypeToken<List<Int>>() {}.type) ?: emptyList()
}
