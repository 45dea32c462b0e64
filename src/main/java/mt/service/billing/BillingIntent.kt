/*
 * Carries the purchase request to the subscription page as a Parcelable. A Parcel holds no field
 * names, so writeToParcel and CREATOR must stay in step, field by field.
 */
package mt.service.billing

import android.os.Parcel
import android.os.Parcelable

/**
 * What a subscription page is opened for: the sku to buy and where the user came from (report
 * fields). Built by BillingIntentBuilder and handed to the page as the "parcelableExtend" extra.
 */
class BillingIntent(
    val sku: String,
    val from: String,
    val adFrom: String,
    val biid: String,
    val blStrategy: String,
    val dispatchID: String,
    val strategy: String,
    val adID: String,
    val currency: String,
    val amount: String,
    val blChId: String,
    val requestCode: Int,
    val firstSubscriptionStyle: Boolean?,
    val orderData: HashMap<String, String>
) : Parcelable {

    /**
     * Writes go in constructor order, and createFromParcel reads them back in exactly this order.
     * Inserting or moving one write shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sku)
        dest.writeString(from)
        dest.writeString(adFrom)
        dest.writeString(biid)
        dest.writeString(blStrategy)
        dest.writeString(dispatchID)
        dest.writeString(strategy)
        dest.writeString(adID)
        dest.writeString(currency)
        dest.writeString(amount)
        dest.writeString(blChId)
        dest.writeInt(requestCode)
        // writeValue tags the value with its type, so a null firstSubscriptionStyle survives the
        // trip and reads back as null rather than false.
        dest.writeValue(firstSubscriptionStyle)
        // The map goes as one serialized HashMap. On read, anything that is not a HashMap falls
        // back to an empty map.
        dest.writeSerializable(orderData)
    }

    override fun describeContents(): Int = 0

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = object : Parcelable.Creator<BillingIntent> {
            // A null string read back becomes "", so the non-null String fields never hold null
            // after a trip.
            override fun createFromParcel(source: Parcel): BillingIntent = BillingIntent(
                source.readString() ?: "", source.readString() ?: "", source.readString() ?: "",
                source.readString() ?: "", source.readString() ?: "", source.readString() ?: "",
                source.readString() ?: "", source.readString() ?: "", source.readString() ?: "",
                source.readString() ?: "", source.readString() ?: "", source.readInt(),
                source.readValue(Boolean::class.java.classLoader) as Boolean?,
                (source.readSerializable() as? HashMap<String, String>) ?: HashMap()
            )

            override fun newArray(size: Int): Array<BillingIntent?> = arrayOfNulls(size)
        }
    }
}
