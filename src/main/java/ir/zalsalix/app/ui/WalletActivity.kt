/*
 * Shows the user's wallet balance from the server and sells three wallet packs through Cafe
 * Bazaar's Poolakey library, then reports each purchase token to the server to credit the wallet.
 * onCreate opens the Poolakey connection. When it succeeds, the activity replays any purchases
 * still held by Bazaar through the same charge path. A purchase is consumed only after the server
 * accepts its token. The balance is refetched on create, on resume and after every charge attempt,
 * and a banner ad is loaded into its own container.
 */
package ir.zalsalix.app.ui

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.adivery.sdk.AdiveryAdListener
import com.adivery.sdk.AdiveryBannerAdView
import com.adivery.sdk.BannerSize
import ir.cafebazaar.poolakey.Connection
import ir.cafebazaar.poolakey.Payment
import ir.cafebazaar.poolakey.config.PaymentConfiguration
import ir.cafebazaar.poolakey.config.SecurityCheck
import ir.cafebazaar.poolakey.request.PurchaseRequest
import ir.zalsalix.app.data.api.ZalsaLixApiClient
import ir.zalsalix.app.data.local.PreferencesManager
import ir.zalsalix.app.databinding.ActivityWalletBinding
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

class WalletActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWalletBinding
    private lateinit var prefs: PreferencesManager
    private lateinit var apiClient: ZalsaLixApiClient
    /**
     * Kept only so onDestroy can release the Bazaar service connection.
     */
    private var paymentConnection: Connection? = null
    private var payment: Payment? = null
    /**
     * Becomes true only inside connectionSucceed, so a pack tapped before the connection completes
     * falls through to the not-connected toast.
     */
    private var isPoolakeyConnected = false

    companion object {
        private const val BAZAAR_RSA_KEY = "YOUR_BAZAAR_RSA_PUBLIC_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWalletBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = PreferencesManager(this)
        apiClient = ZalsaLixApiClient(this)

        setupUI()
        setupListeners()
        initPoolakey()
        // onResume also refreshes, so a fresh launch fetches the balance twice.
        updateBalanceDisplay()
        loadStandardBanner()
    }

    override fun onResume() {
        super.onResume()
        updateBalanceDisplay()
    }

    private fun setupUI() {
        binding.btnBack.setOnClickListener { finish() }
    }

    private fun setupListeners() {
        // Only the SKU string reaches the purchase request and chargeWallet; the amount argument
        // goes no further.
        binding.btnPack50k.setOnClickListener {
            initiatePurchase("wallet_50k", 50000L)
        }
        binding.btnPack100k.setOnClickListener {
            initiatePurchase("wallet_100k", 100000L)
        }
        binding.btnPack200k.setOnClickListener {
            initiatePurchase("wallet_200k", 200000L)
        }
    }

    private fun initPoolakey() {
        val config = PaymentConfiguration(SecurityCheck.Enable(BAZAAR_RSA_KEY))
        val newPayment = Payment(this, config)
        payment = newPayment
        paymentConnection = newPayment.connect {
            connectionSucceed {
                isPoolakeyConnected = true
                recoverUnconsumedPurchases()
            }
            connectionFailed {
                isPoolakeyConnected = false
            }
        }
    }

    private fun initiatePurchase(sku: String, amountToman: Long) {
        if (isPoolakeyConnected && payment != null) {
            // For a server user id of 42 this yields "user_42", passed as the second
            // PurchaseRequest argument.
            val clientId = "user_${prefs.serverUserId}"
            val purchaseRequest = PurchaseRequest(sku, clientId)
            // The Bazaar purchase screen is launched through the activity result registry, and one
            // of the three callbacks below runs with its outcome.
            payment?.purchaseProduct(activityResultRegistry, purchaseRequest) {
                purchaseSucceed { purchase ->
                    handlePurchaseSuccess(sku, purchase.purchaseToken)
                }
                purchaseCanceled {
                    Toast.makeText(this@WalletActivity, "خرید از کافه بازار لغو گردید.", Toast.LENGTH_SHORT).show()
                }
                purchaseFailed { throwable ->
                    Toast.makeText(this@WalletActivity, "خطا در درگاه بازار: ${throwable.message}", Toast.LENGTH_LONG).show()
                }
            }
            return
        }
        Toast.makeText(this, "ارتباط با کافه بازار برقرار نیست. لطفاً از نصب و به‌روز بودن بازار مطمئن شوید.", Toast.LENGTH_LONG).show()
    }

    private fun showDevMockDialog(sku: String, amountToman: Long) {
        // US grouping turns 50000 into "50,000" regardless of device locale.
        val formatted = NumberFormat.getNumberInstance(Locale.US).format(amountToman)
        AlertDialog.Builder(this)
            .setTitle("شارژ کیف پول (حالت آزمایشی بازار)")
            .setMessage("ارتباط مستقیم با اپلیکیشن کافه بازار برقرار نیست. آیا مایل به شارژ تستی به میزان $formatted تومان هستید؟")
            .setPositiveButton("بله، شارژ حساب") { _, _ ->
                val mockToken = "test_token_${System.currentTimeMillis()}"
                // With consume set to false, the generated token is never passed to
                // consumeProduct.
                handlePurchaseSuccess(sku, mockToken, consume = false)
            }
            .setNegativeButton("انصراف", null)
            .show()
    }

    /**
     * The server charge runs first and consumption happens only on success. A rejected or failed
     * charge therefore leaves the purchase in Bazaar's list, and recovery resends it on the next
     * connection. The silent flag hides only failure feedback; success is always toasted.
     */
    private fun handlePurchaseSuccess(sku: String, purchaseToken: String, consume: Boolean = true, silent: Boolean = false) {
        lifecycleScope.launch {
            val (success, message) = apiClient.chargeWallet(sku, purchaseToken)
            if (success) {
                if (consume) {
                    // Both consume outcomes are ignored. If consumption fails, the same token is
                    // sent to chargeWallet again the next time the connection succeeds.
                    payment?.consumeProduct(purchaseToken) {
                        consumeSucceed { }
                        consumeFailed { }
                    }
                }
            }
            // The coroutine can resume after the screen has closed; this check keeps it from
            // updating views or showing toasts then.
            if (!isFinishing && !isDestroyed) {
                updateBalanceDisplay()
                // A silent failure shows nothing. A visible failure shows the server message with
                // an extra note appended. A success always shows the server message.
                if (!silent || success) {
                    val feedback = if (success) message else "$message\nخرید شما محفوظ است و دفعه بعد که این صفحه را باز کنید دوباره ثبت می‌شود."
                    Toast.makeText(this@WalletActivity, feedback, Toast.LENGTH_LONG).show()
                }
                if (success) {
                    // Because the flag is stored in preferences, the code dialog appears after the
                    // first successful charge only.
                    if (!prefs.recoveryPrompted) {
                        prefs.recoveryPrompted = true
                        RecoveryDialogs.showMyCode(this@WalletActivity, true)
                    }
                }
            }
        }
    }

    // Purchases that were never consumed are charged again silently
    private fun recoverUnconsumedPurchases() {
        try {
            // Each returned product goes through handlePurchaseSuccess with consumption enabled,
            // each in its own coroutine, so several recovered charges can be in flight together.
            payment?.getPurchasedProducts {
                querySucceed { purchasedProductList ->
                    for (purchased in purchasedProductList) {
                        handlePurchaseSuccess(purchased.productId, purchased.purchaseToken, silent = true)
                    }
                }
                queryFailed { }
            }
        } catch (e: Exception) { }
    }

    private fun updateBalanceDisplay() {
        lifecycleScope.launch {
            // The returned amount is grouped the same way, so 150000 displays as "150,000"
            // followed by the currency word.
            val balance = apiClient.getWalletBalance()
            if (!isFinishing && !isDestroyed) {
                val formatted = NumberFormat.getNumberInstance(Locale.US).format(balance)
                binding.tvCurrentBalance.text = "$formatted تومان"
            }
        }
    }

    /**
     * The container is made visible only from onAdLoaded, so a banner that never loads leaves the
     * layout's default visibility.
     */
    private fun loadStandardBanner() {
        try {
            val bannerAdView = AdiveryBannerAdView(this)
            bannerAdView.setPlacementId(prefs.adiveryBannerPlacementId)
            bannerAdView.setBannerSize(BannerSize.BANNER)
            bannerAdView.setRetryOnError(true)
            bannerAdView.setBannerAdListener(object : AdiveryAdListener() {
                override fun onAdLoaded() {
                    if (!isFinishing && !isDestroyed) {
                        binding.standardBannerContainer.visibility = View.VISIBLE
                    }
                }
            })
            // Clearing the container first keeps it holding exactly one banner view.
            binding.standardBannerContainer.removeAllViews()
            binding.standardBannerContainer.addView(bannerAdView)
            bannerAdView.loadAd()
        } catch (e: Exception) { }
    }

    override fun onDestroy() {
        super.onDestroy()
        paymentConnection?.disconnect()
    }
}
