/*
 * Room type converters that store a ThirdPartyPayOrderContent column as a Gson JSON string and
 * turn that string back into the object on read.
 */
package mt.database.entity

import android.arch.persistence.room.TypeConverter
import com.google.gson.Gson

class PayOrderContentConverters {

    @TypeConverter
    fun stringToObject(value: String) : ThirdPartyPayOrderContent {
        return Gson().fromJson<ThirdPartyPayOrderContent>(value, ThirdPartyPayOrderContent::class.java)
    }

    @TypeConverter
    fun objectToString(content : ThirdPartyPayOrderContent) : String {
        return Gson().toJson(content)
    }

}
