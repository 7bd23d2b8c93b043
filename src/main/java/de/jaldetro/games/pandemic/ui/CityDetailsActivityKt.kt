/*
 * Builds the Intent that opens CityDetailsActivity for the named city under its CITY_NAME key,
 * with JvmName fixing the Java class name.
 */
@file:JvmName("CityDetailsActivityKt")

package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

fun getCityDetailActivityIntent(context: Context, cityName: String): Intent =
        Intent(context, CityDetailsActivity::class.java)
                .putExtra(CityDetailsActivity.CITY_NAME, cityName)
