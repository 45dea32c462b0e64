/*
 * A debug screen that lists, in alphabetical order, the full names of the Kind classes registered
 * in FeatureRegistry's wrapper map, one row each.
 */
package com.duowan.kindsActivity

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.duowan.kinds.FeatureRegistry

/**
 * Debug screen: lists the Kind feature classes that have a registered wrapper.
 */
class SettingFeatureActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map keys are the Kind classes, and sorting their names gives a stable order whatever
        // the map order is.
        val names = FeatureRegistry.INSTANCE.featureWrappers.keys.map { it.name }.sorted()
        // The ListView is built in code and becomes the whole content view, with no layout file.
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        setContentView(list)
    }
}
