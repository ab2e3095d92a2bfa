// Stand-in for the store's purchase records. Purchases are unpaid unless a test sets paid.
package ir.cafebazaar.poolakey

import java.util.UUID

object StoreLedger {
    /** Set by tests only; while false no purchase completes. */
    @Volatile
    var paid: Boolean = false

    /** token -> productId of every paid purchase. */
    private val products = LinkedHashMap<String, String>()
    private val unconsumed = LinkedHashSet<String>()

    /** productId of a purchase recorded as paid (consumed or not), else null. */
    @Synchronized
    fun productOf(token: String): String? = products[token]

    /** Records a paid, unconsumed purchase of productId and returns its fresh token. */
    @Synchronized
    internal fun record(productId: String): String =
        UUID.randomUUID().toString().also { products[it] = productId; unconsumed += it }

    /** False when token is not a paid, unconsumed purchase. */
    @Synchronized
    internal fun consume(token: String): Boolean = unconsumed.remove(token)

    @Synchronized
    internal fun unconsumed(): List<PurchaseInfo> = unconsumed.map { PurchaseInfo(products.getValue(it), it) }
}
