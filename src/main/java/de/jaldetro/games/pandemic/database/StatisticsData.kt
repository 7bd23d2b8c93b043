/*
 * Day and value pair returned by the statistics queries, made Parcelable so it can travel inside
 * an Android Parcel.
 */
package de.jaldetro.games.pandemic.database

import android.os.Parcel
import android.os.Parcelable

class StatisticsData(val day: Int, val value: Long) : Parcelable {

    //region parcelable methods
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written as Int then Long; createFromParcel must read them in the same order.
        parcel.writeInt(day)
        parcel.writeLong(value)
    }

    companion object CREATOR : Parcelable.Creator<StatisticsData> {
        override fun createFromParcel(parcel: Parcel): StatisticsData {
            return StatisticsData(parcel.readInt(), parcel.readLong())
        }

        override fun newArray(size: Int): Array<StatisticsData?> {
            return arrayOfNulls(size)
        }
    }
    //endregion

}
