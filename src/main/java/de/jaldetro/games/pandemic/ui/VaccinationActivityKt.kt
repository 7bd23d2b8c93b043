/*
 * Builds the explicit intent that opens VaccinationActivity with the city and virus name extras it
 * requires, and JvmName names the generated class VaccinationActivityKt.
 */
@file:JvmName("VaccinationActivityKt")

package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent

fun getVaccinationActivityIntent(context: Context, cityName: String, virusName: String): Intent {
    val vaccinateIntent = Intent(context, VaccinationActivity::class.java)
    vaccinateIntent.putExtra(VaccinationActivity.CITY_NAME, cityName)
    vaccinateIntent.putExtra(VaccinationActivity.VIRUS_NAME, virusName)
    return vaccinateIntent
}
