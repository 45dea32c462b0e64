package gs.video.playbilling.repo

import android.util.Base64
import mt.service.billing.IBillingConfigService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase was signed by the store: an RSA signature (SHA1withRSA) over the
 * purchase's JSON, against the configured base64 X.509 public key. Any empty or bad key, data or
 * signature fails.
 */
object SignatureVerifier {
    private const val TAG = "SignatureVerifier"

    /**
     * The public key from the billing config ("" when none is set).
     */
    @JvmStatic
    fun getPublicKey(): String {
        return Axis.getService(IBillingConfigService::class.java)?.playBillingBase64EncodePublicKey ?: ""
    }

    @JvmStatic
    fun verifyPurchase(base64PublicKey: String?, signedData: String?, signature: String?): Boolean {
        if (base64PublicKey.isNullOrEmpty() || signedData.isNullOrEmpty() || signature.isNullOrEmpty()) {
            Logger.w(TAG, "purchase verification failed: missing key, data or signature")
            return false
        }
        return try {
            verify(generatePublicKey(base64PublicKey), signedData, signature)
        } catch (e: Exception) {
            Logger.w(TAG, "purchase verification failed: $e")
            false
        }
    }

    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
    }

    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        val verifier = Signature.getInstance("SHA1withRSA")
        verifier.initVerify(publicKey)
        verifier.update(signedData.toByteArray(Charsets.UTF_8))
        return verifier.verify(signatureBytes)
    }
}
