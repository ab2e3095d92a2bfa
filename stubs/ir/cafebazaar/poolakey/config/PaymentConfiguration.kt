// Stand-in for the store billing SDK's payment configuration.
package ir.cafebazaar.poolakey.config

class PaymentConfiguration(val localSecurityCheck: SecurityCheck)

/** How purchases are verified on the device. */
sealed class SecurityCheck {
    class Enable(val rsaPublicKey: String) : SecurityCheck()
}
