// Replacement for KotlinPreferences' PreferenceFieldBinder, which no registry here serves: a
// read/write delegate that keeps one value of a SharedPreferences under a key, with a default.
package com.marcinmoskala.kotlinpreferences

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

class PreferenceFieldBinder<T : Any>(private val clazz: KClass<T>, private val default: T, private val key: String)
    : ReadWriteProperty<SharedPreferences, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: SharedPreferences, property: KProperty<*>): T =
            (if (clazz == Boolean::class) thisRef.getBoolean(key, default as Boolean)
            else thisRef.getString(key, default as String)) as T

    override fun setValue(thisRef: SharedPreferences, property: KProperty<*>, value: T) {
        val editor = thisRef.edit()
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value as String)
        editor.apply()
    }
}
