// Stand-in for the store billing SDK: client, callback builders, purchase entity. It connects only
// while the store app is installed; a purchase completes only if a test set StoreLedger.paid.
package ir.cafebazaar.poolakey

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultRegistry
import com.jaldatia.bazaar.BazaarClientProxy
import ir.cafebazaar.poolakey.config.PaymentConfiguration
import ir.cafebazaar.poolakey.request.PurchaseRequest

fun interface Connection {
    fun disconnect()
}

class PurchaseInfo(val productId: String, val purchaseToken: String)

class ConnectionCallback {
    internal var succeed = {}
    internal var failed: (Throwable) -> Unit = {}
    fun connectionSucceed(f: () -> Unit) { succeed = f }
    fun connectionFailed(f: (Throwable) -> Unit) { failed = f }
}

class PurchaseCallback {
    internal var succeed: (PurchaseInfo) -> Unit = {}
    internal var canceled = {}
    internal var failed: (Throwable) -> Unit = {}
    fun purchaseSucceed(f: (PurchaseInfo) -> Unit) { succeed = f }
    fun purchaseCanceled(f: () -> Unit) { canceled = f }
    fun purchaseFailed(f: (Throwable) -> Unit) { failed = f }
}

class ConsumeCallback {
    internal var succeed = {}
    internal var failed: (Throwable) -> Unit = {}
    fun consumeSucceed(f: () -> Unit) { succeed = f }
    fun consumeFailed(f: (Throwable) -> Unit) { failed = f }
}

class PurchaseQueryCallback {
    internal var succeed: (List<PurchaseInfo>) -> Unit = {}
    fun querySucceed(f: (List<PurchaseInfo>) -> Unit) { succeed = f }

    /** Reading the in-memory ledger cannot fail. */
    fun queryFailed(f: (Throwable) -> Unit) {}
}

class Payment(private val context: Context, val config: PaymentConfiguration) {
    private val main = Handler(Looper.getMainLooper())

    /** Succeeds while the store app is installed; the returned connection holds nothing open. */
    fun connect(callback: ConnectionCallback.() -> Unit): Connection {
        val cb = ConnectionCallback().apply(callback)
        val installed = BazaarClientProxy.isBazaarInstalledOnDevice(context)
        main.post { if (installed) cb.succeed() else cb.failed(IllegalStateException("store app is not installed")) }
        return Connection {}
    }

    /** Unpaid (the ledger decides) -> purchaseCanceled; registry is not needed. */
    fun purchaseProduct(registry: ActivityResultRegistry, request: PurchaseRequest, callback: PurchaseCallback.() -> Unit) {
        val cb = PurchaseCallback().apply(callback)
        main.post {
            if (StoreLedger.paid) cb.succeed(PurchaseInfo(request.productId, StoreLedger.record(request.productId))) else cb.canceled()
        }
    }

    fun consumeProduct(purchaseToken: String, callback: ConsumeCallback.() -> Unit) {
        val cb = ConsumeCallback().apply(callback)
        main.post {
            if (StoreLedger.consume(purchaseToken)) cb.succeed() else cb.failed(IllegalArgumentException("no unconsumed purchase with this token"))
        }
    }

    /** Lists the paid, unconsumed purchases. */
    fun getPurchasedProducts(callback: PurchaseQueryCallback.() -> Unit) {
        val cb = PurchaseQueryCallback().apply(callback)
        main.post { cb.succeed(StoreLedger.unconsumed()) }
    }
}
