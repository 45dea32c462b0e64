/*
 * Room entity for table "user_info": one row per hdid, which is its primary key.
 */
package mt.database.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "user_info")
class UserInfo(
    @PrimaryKey
    var hdid: String
)
