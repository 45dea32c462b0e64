/*
 * Checks SignatureVerifier.verifyPurchase(key, data, signature) against key pairs made by
 * BillingTestKit. It must accept only a SHA1withRSA signature made by the pair whose public key is
 * given, over the exact purchase JSON. It must also return false rather than throw on empty input,
 * text that is not a key, or a signature that is not Base64.
 */
package gs.video.playbilling.repo

import gs.video.BillingTestKit
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignatureVerifierTest {
    private val json = BillingTestKit.purchaseJson("sub_year", "t1")
    private val key = BillingTestKit.publicKey()

    @Test
    fun acceptsOnlyTheStoreSignatureOverTheExactData() {
        assertTrue(SignatureVerifier.verifyPurchase(key, json, BillingTestKit.sign(json)))
        // Signed by the other key pair, so it must be rejected.
        assertFalse(SignatureVerifier.verifyPurchase(key, json, BillingTestKit.sign(json, BillingTestKit.otherKeys)))
        // The data differs from what was signed by a single SKU, so it must be rejected.
        assertFalse(SignatureVerifier.verifyPurchase(key, json.replace("sub_year", "sub_month"), BillingTestKit.sign(json)))
        // A valid signature checked against the wrong public key must be rejected.
        assertFalse(SignatureVerifier.verifyPurchase(BillingTestKit.publicKey(BillingTestKit.otherKeys), json, BillingTestKit.sign(json)))
    }

    @Test
    fun refusesEmptyOrMalformedInput() {
        val signature = BillingTestKit.sign(json)
        assertFalse(SignatureVerifier.verifyPurchase("", json, signature))
        assertFalse(SignatureVerifier.verifyPurchase(key, "", signature))
        assertFalse(SignatureVerifier.verifyPurchase(key, json, ""))
        assertFalse(SignatureVerifier.verifyPurchase("not a key", json, signature))
        assertFalse(SignatureVerifier.verifyPurchase(key, json, "@@not base64@@"))
    }
}
