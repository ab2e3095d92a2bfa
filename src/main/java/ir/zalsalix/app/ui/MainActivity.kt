/*
 * Drives the main purchase screen. It loads services, countries and the wallet balance through
 * ZalsaLixApiClient, then lets the user narrow the service list by server tier, country, category
 * chip and search text, and buy a number for the tapped service. The tier and country decide which
 * services are fetched into allServices. Category and search only filter that list in applyFilters
 * before it reaches the adapter. A tap fetches a quote, shows a confirmation dialog, checks the
 * locally stored balance and calls buyNumber; a success saves a PENDING order and opens
 * ActivationActivity. Network work runs in lifecycleScope coroutines that check
 * isFinishing/isDestroyed before touching the screen, and remote config can block the app with a
 * forced-update dialog.
 */
package ir.zalsalix.app.ui

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.adivery.sdk.AdiveryAdListener
import com.adivery.sdk.AdiveryBannerAdView
import com.adivery.sdk.BannerSize
import ir.zalsalix.app.R
import ir.zalsalix.app.data.api.ZalsaLixApiClient
import ir.zalsalix.app.data.local.PreferencesManager
import ir.zalsalix.app.data.model.CountryItem
import ir.zalsalix.app.data.model.OrderHistoryItem
import ir.zalsalix.app.data.model.ServiceItem
import ir.zalsalix.app.databinding.ActivityMainBinding
import ir.zalsalix.app.databinding.DialogSelectCountryBinding
import ir.zalsalix.app.ui.adapters.CountryAdapter
import ir.zalsalix.app.ui.adapters.ServiceAdapter
import ir.zalsalix.app.util.RetentionNotificationScheduler
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var prefs: PreferencesManager
    private lateinit var apiClient: ZalsaLixApiClient
    private lateinit var serviceAdapter: ServiceAdapter

    /**
     * Unfiltered services for the current tier and country. Only updateServicesForCurrentSelection
     * replaces it, and applyFilters never changes it, so clearing the search or choosing "all"
     * restores the full list without a new fetch.
     */
    private var allServices = listOf<ServiceItem>()

    // Current selections
    private var currentTier = "server_eco"
    private var currentCategory = "all" // all, messenger, ai, social, special
    /**
     * Default shown before any country list arrives. updateTierCardsUI overwrites it with a
     * per-tier default every time it runs.
     */
    private var currentCountry = CountryItem("england", "انگلستان", "GB", "+44", "🇬🇧")
    /**
     * Replaced on every load, even by an empty list. Until the first load finishes it is empty, so
     * a country dialog opened that early has nothing to pick.
     */
    private var availableCountries = listOf<CountryItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both lateinit fields must be assigned before setupUI and loadData, because every later
        // step reads them and reading one before assignment throws.
        prefs = PreferencesManager(this)
        apiClient = ZalsaLixApiClient(this)

        // Track app open for retention notifications
        prefs.recordAppOpen()
        RetentionNotificationScheduler.schedule(this)
        // Android 13+ requires POST_NOTIFICATIONS at runtime to display reminders
        checkNotificationPermission()

        // Order matters here. setupUI creates serviceAdapter, and loadData calls applyFilters
        // synchronously, which uses that adapter, so loadData must come after setupUI.
        setupUI()
        setupListeners()
        loadData()
        loadStandardBanner()

        // Bazaar auto-link check (only on fresh launch, not on rotation)
        if (savedInstanceState == null) BazaarLinkActivity.autoCheck(this)
    }

    /**
     * The runtime request is made only on API 33 and newer, where notification posting became a
     * runtime permission. Request code 101 identifies this request in any result callback.
     */
    private fun checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, android.Manifest.permission.POST_NOTIFICATIONS
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 101)
            }
        }
    }

    /**
     * Runs on each return to the screen, for example after WalletActivity, so a balance changed
     * elsewhere is shown again.
     */
    override fun onResume() {
        super.onResume()
        updateWalletDisplay()
        RatePrompt.maybeShow(this)
    }

    private fun setupUI() {
        // Set up RecyclerView for services
        serviceAdapter = ServiceAdapter(emptyList()) { service ->
            onServiceSelected(service)
        }
        binding.rvServices.layoutManager = LinearLayoutManager(this)
        binding.rvServices.adapter = serviceAdapter
        // Let the list scroll together with its parent
        binding.rvServices.isNestedScrollingEnabled = false

        // Update cards & chips visual state
        updateTierCardsUI()
        updateCategoryChipsUI()
    }

    private fun setupListeners() {
        // Server Selection Tier cards
        binding.cardTierEco.setOnClickListener {
            selectTier("server_eco")
        }
        binding.cardTierFast.setOnClickListener {
            selectTier("server_fast")
        }
        binding.cardTierVip.setOnClickListener {
            selectTier("server_vip")
        }

        // Country Selection Dialog button
        binding.btnSelectCountry.setOnClickListener {
            showCountrySelectionDialog()
        }

        // Header actions
        binding.btnCharge.setOnClickListener {
            startActivity(Intent(this, WalletActivity::class.java))
        }
        binding.cardWallet.setOnClickListener {
            startActivity(Intent(this, WalletActivity::class.java))
        }
        binding.cardGuidesBanner.setOnClickListener {
            startActivity(Intent(this, GuidesActivity::class.java))
        }
        binding.btnHistory.setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
        }
        binding.btnSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // Filter category chips
        binding.chipAll.setOnClickListener { selectCategory("all") }
        binding.chipMessengers.setOnClickListener { selectCategory("messenger") }
        binding.chipAI.setOnClickListener { selectCategory("ai") }
        binding.chipSocial.setOnClickListener { selectCategory("social") }
        binding.chipSpecial.setOnClickListener { selectCategory("special") }

        // Search text changes
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                applyFilters()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * updateTierCardsUI first resets currentCountry to that tier's default. The coroutine then
     * loads the tier's countries and refetches services. An earlier country choice therefore
     * survives a tier switch only if it equals the new tier's default or appears in its list.
     * Example: choosing server_vip sets "usa"; if the VIP list lacks "usa", loadCountriesForTier
     * picks the list's first entry.
     */
    private fun selectTier(tier: String) {
        currentTier = tier
        updateTierCardsUI()
        
        // Reload the country list for the selected tier, then refresh services
        lifecycleScope.launch {
            loadCountriesForTier(tier)
            updateServicesForCurrentSelection()
        }
    }

    /**
     * Besides styling, this sets currentCountry as a side effect. Because setupUI also calls it
     * before any data loads, the eco tier's "england" default is in place at startup.
     */
    private fun updateTierCardsUI() {
        // Reset all backgrounds
        binding.cardTierEco.setBackgroundResource(R.drawable.bg_tier_card_unselected)
        binding.cardTierFast.setBackgroundResource(R.drawable.bg_tier_card_unselected)
        binding.cardTierVip.setBackgroundResource(R.drawable.bg_tier_card_unselected)

        // Reset texts
        binding.tvTierEcoTitle.setTextColor(getColor(R.color.text_secondary))
        binding.tvTierFastTitle.setTextColor(getColor(R.color.text_secondary))
        binding.tvTierVipTitle.setTextColor(getColor(R.color.text_secondary))
        binding.tvTierEcoSub.setTextColor(getColor(R.color.text_muted))
        binding.tvTierFastSub.setTextColor(getColor(R.color.text_muted))
        binding.tvTierVipSub.setTextColor(getColor(R.color.text_muted))

        // Highlight active
        when (currentTier) {
            "server_eco" -> {
                binding.cardTierEco.setBackgroundResource(R.drawable.bg_tier_card_selected)
                binding.tvTierEcoTitle.setTextColor(getColor(R.color.white))
                binding.tvTierEcoSub.setTextColor(getColor(R.color.accent_cyan))
                currentCountry = CountryItem("england", "انگلستان", "GB", "+44", "🇬🇧")
            }
            "server_fast" -> {
                binding.cardTierFast.setBackgroundResource(R.drawable.bg_tier_card_selected)
                binding.tvTierFastTitle.setTextColor(getColor(R.color.white))
                binding.tvTierFastSub.setTextColor(getColor(R.color.accent_cyan))
                currentCountry = CountryItem("england", "انگلستان", "GB", "+44", "🇬🇧")
            }
            "server_vip" -> {
                binding.cardTierVip.setBackgroundResource(R.drawable.bg_tier_card_selected)
                binding.tvTierVipTitle.setTextColor(getColor(R.color.white))
                binding.tvTierVipSub.setTextColor(getColor(R.color.accent_cyan))
                currentCountry = CountryItem("usa", "آمریکا (سیم‌کارت حقیقی)", "US", "+1", "🇺🇸")
            }
        }
        // Shows the tier default's flag and name right away, before the network country list
        // arrives.
        updateSelectedCountryDisplay()
    }

    private fun selectCategory(cat: String) {
        currentCategory = cat
        updateCategoryChipsUI()
        applyFilters()
    }

    /**
     * All five chips are reset, then exactly one is highlighted. Any category not matched below
     * highlights the All chip.
     */
    private fun updateCategoryChipsUI() {
        // Reset inactive groups
        val chips = listOf(binding.chipAll, binding.chipMessengers, binding.chipAI, binding.chipSocial, binding.chipSpecial)
        chips.forEach { chip ->
            chip.setBackgroundResource(R.drawable.bg_pill_chip_inactive)
            chip.setTextColor(getColor(R.color.text_secondary))
        }

        // Highlight active
        val activeChip = when (currentCategory) {
            "messenger" -> binding.chipMessengers
            "ai" -> binding.chipAI
            "social" -> binding.chipSocial
            "special" -> binding.chipSpecial
            else -> binding.chipAll
        }
        activeChip.setBackgroundResource(R.drawable.bg_pill_chip_active)
        activeChip.setTextColor(getColor(R.color.white))
    }

    private fun updateSelectedCountryDisplay() {
        binding.tvSelectedCountryFlag.text = currentCountry.flag
        binding.tvSelectedCountryName.text = currentCountry.name
    }

    /**
     * Not a suspend call, so the fetch runs on the caller's thread. The fresh list is then passed
     * through the current category and search filters.
     */
    private fun updateServicesForCurrentSelection() {
        allServices = apiClient.getServicesForTierAndCountry(currentTier, currentCountry.id)
        applyFilters()
    }

    /**
     * Services appear first from whatever the client returns without waiting. The coroutine then
     * fetches remote config, syncs pricing, reloads the balance and countries, and repeats the
     * service fetch. The forced-update check runs last, after the list has been refreshed.
     */
    private fun loadData() {
        // 1. First load items locally
        updateServicesForCurrentSelection()

        // 2. Refresh remote config and pricing in background
        lifecycleScope.launch {
            val remoteCfg = apiClient.fetchRemoteConfig()
            apiClient.syncPricing()
            updateWalletDisplay()
            loadCountriesForTier(currentTier)
            updateServicesForCurrentSelection()

            // Checking for forced updates from remote config
            handleRemoteConfigUpdates(remoteCfg)
        }
    }

    /**
     * The installed version is fixed at 23 here. Example: minVersionCode 24 with forceUpdate true
     * shows the dialog; minVersionCode 23, or forceUpdate false, shows nothing. Empty title or
     * message texts fall back to the built-in ones. The lifecycle check is needed because this
     * runs after network calls.
     */
    private fun handleRemoteConfigUpdates(cfg: ZalsaLixApiClient.RemoteConfigData) {
        if (!isFinishing && !isDestroyed) {
            val currentVersion = 23
            if (currentVersion < cfg.minVersionCode && cfg.forceUpdate) {
                val title = cfg.updateTitle.ifEmpty { "به‌روزرسانی سیم‌بازار" }
                val msg = cfg.updateMessage.ifEmpty {
                    "نسخه جدید برنامه با پایداری بیشتر و سرعت بالاتر در کافه‌بازار منتشر شد. لطفاً برنامه را به‌روزرسانی کنید."
                }

                AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(msg)
                    .setCancelable(false) // User cannot cancel without updating
                    .setPositiveButton("دریافت از کافه‌بازار") { _, _ ->
                        try {
                            val uri = Uri.parse("bazaar://details?id=$packageName")
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            intent.setPackage("com.jaldatia.bazaar")
                            startActivity(intent)
                        } catch (e: Exception) {
                            // Fallback web link
                            val fallbackUri = Uri.parse("https://cafebazaar.ir/app/$packageName")
                            startActivity(Intent(Intent.ACTION_VIEW, fallbackUri))
                        }
                        finishAffinity() // Close application
                    }
                    .show()
            }
        }
    }

    /**
     * The list is assigned even when empty, but only a non-empty list changes currentCountry.
     * Example: current "england" with list [usa, england] keeps england; a list [usa, canada]
     * switches to usa; an empty list keeps the tier default and leaves the label alone.
     */
    private suspend fun loadCountriesForTier(tier: String) {
        availableCountries = apiClient.getCountries(tier)
        if (availableCountries.isNotEmpty()) {
            // Pick the current country again from available list if it matches ID, else pick first
            val existing = availableCountries.find { it.id == currentCountry.id }
            currentCountry = existing ?: availableCountries.first()
            updateSelectedCountryDisplay()
        }
    }

    /**
     * Each call launches its own coroutine, so calls from onResume and loadData can overlap, and
     * whichever finishes last writes the label. Example: 1250000 is shown as "1,250,000" with US
     * grouping, whatever the device locale.
     */
    private fun updateWalletDisplay() {
        lifecycleScope.launch {
            val balance = apiClient.getWalletBalance()
            if (isFinishing || isDestroyed) return@launch

            val formatter = NumberFormat.getNumberInstance(Locale.US)
            binding.tvWalletBalance.text = "${formatter.format(balance)} تومان"
        }
    }

    private fun applyFilters() {
        // Example: typing " TeleGram " gives the query "telegram". A service then matches when it
        // fits the category and its name, nameEn or description contains "telegram" in lowercase.
        // An empty query matches every service.
        val query = binding.etSearch.text?.toString()?.trim()?.lowercase() ?: ""
        
        // Apply category and query filters
        val filtered = allServices.filter { service ->
            // Filter by selected category
            val matchesCategory = (currentCategory == "all") || service.category.equals(currentCategory, ignoreCase = true)
            
            // Filter by query match
            val matchesQuery = query.isEmpty() || 
                               service.name.lowercase().contains(query) || 
                               service.nameEn.lowercase().contains(query) ||
                               service.description.lowercase().contains(query)
                               
            matchesCategory && matchesQuery
        }

        // Runs on every keystroke and chip change, always rebuilding the list from allServices.
        serviceAdapter.updateList(filtered)
    }

    /**
     * The dialog lists availableCountries as they are when it opens, and passes the current
     * country id along with them. Picking a country keeps the tier, refetches services at once and
     * closes the dialog.
     */
    private fun showCountrySelectionDialog() {
        val dialogBinding = DialogSelectCountryBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .create()

        val adapter = CountryAdapter(availableCountries, currentCountry.id) { selected ->
            currentCountry = selected
            updateSelectedCountryDisplay()
            updateServicesForCurrentSelection()
            dialog.dismiss()
        }

        dialogBinding.rvCountries.layoutManager = LinearLayoutManager(this)
        dialogBinding.rvCountries.adapter = adapter
        
        dialogBinding.btnClose.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * A null price is treated as a connection failure and shown as a toast. The progress bar is
     * hidden before the lifecycle check, so it is cleared even if the screen is closing.
     */
    private fun onServiceSelected(service: ServiceItem) {
        // Fetch a live quote for the selected service
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val price = apiClient.getQuote(currentTier, service.id, currentCountry.id)
            binding.progressBar.visibility = View.GONE

            if (isFinishing || isDestroyed) return@launch

            if (price == null) {
                Toast.makeText(this@MainActivity, "ارتباط با سرور برقرار نشد. لطفاً اتصال اینترنت را بررسی کنید.", Toast.LENGTH_LONG).show()
                return@launch
            }

            // Show quote confirmation dialog
            showBuyConfirmation(service, price)
        }
    }

    /**
     * priceChanged is true only when the server answered price_changed; it adds a warning line
     * above the details. Confirming calls executeBuy with the price shown, so a re-confirmation
     * sends the new price. Example: 85000 is shown as "85,000".
     */
    private fun showBuyConfirmation(service: ServiceItem, price: Long, priceChanged: Boolean = false) {
        val tierText = when (currentTier) {
            "server_fast" -> "خطوط پرسرعت"
            "server_vip" -> "سیم‌کارت واقعی آمریکا"
            else -> "خطوط اقتصادی"
        }

        val formattedPrice = NumberFormat.getNumberInstance(Locale.US).format(price)
        val priceNote = if (priceChanged) "⚠️ قیمت این شماره به‌روز شده است.\n\n" else ""

        val dialogMsg = "${priceNote}سرویس: ${service.name}\nکشور: ${currentCountry.name}\nکیفیت: $tierText\nمبلغ: $formattedPrice تومان\n\nآیا مایل به دریافت شماره هستید؟"

        AlertDialog.Builder(this)
            .setTitle("خرید و صدور شماره مجازی")
            .setMessage(dialogMsg)
            .setPositiveButton("بله، دریافت شماره") { _, _ ->
                executeBuy(service, price)
            }
            .setNegativeButton("انصراف", null)
            .show()
    }

    /**
     * The check against the stored local balance only stops wallets that are plainly too low and
     * sends the user to WalletActivity. Whether the purchase succeeds is decided by the buyNumber
     * response.
     */
    private fun executeBuy(service: ServiceItem, price: Long) {
        // Pre-check against the locally stored balance
        if (prefs.localBalance < price) {
            Toast.makeText(this, "موجودی کیف پول شما کافی نیست. لطفاً حساب خود را شارژ فرمایید.", Toast.LENGTH_LONG).show()
            startActivity(Intent(this, WalletActivity::class.java))
            return
        }

        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val response = apiClient.buyNumber(currentTier, service.id, currentCountry.id, price)

            binding.progressBar.visibility = View.GONE
            if (isFinishing || isDestroyed) return@launch

            // A price_changed answer with a positive priceToman loops back to the confirmation
            // dialog. If priceToman is missing or not positive, the response falls through to the
            // success and error handling below.
            if (response.detail == "price_changed") {
                val newPrice = response.priceToman
                if (newPrice != null && newPrice > 0) {
                    showBuyConfirmation(service, newPrice, true)
                    return@launch
                }
            }

            // All three conditions are required. Otherwise a toast shows response.error, or the
            // default message when the response has none.
            if (response.success && !response.orderId.isNullOrEmpty() && !response.phoneNumber.isNullOrEmpty()) {
                // Clean order id
                val cleanId = apiClient.cleanOrderId(response.orderId)
                // The server's price is preferred over the quoted one; this value is both stored
                // in history and passed to activation.
                val verifiedPrice = response.priceToman ?: price

                // Save order to history
                val orderItem = OrderHistoryItem(
                    orderId = cleanId,
                    serverTier = currentTier,
                    service = service.name,
                    country = currentCountry.name,
                    phoneNumber = response.phoneNumber,
                    status = "PENDING",
                    smsCode = null,
                    priceToman = verifiedPrice,
                    createdAt = System.currentTimeMillis()
                )
                // The order is saved as PENDING before the activation screen opens, so it is
                // already in history when that screen starts.
                prefs.saveOrder(orderItem)
                updateWalletDisplay() // Refresh balance

                // Open the activation screen
                val intent = Intent(this@MainActivity, ActivationActivity::class.java).apply {
                    // The extra keys are plain strings, so the receiving screen has to read
                    // exactly these names.
                    putExtra("EXTRA_ORDER_ID", cleanId)
                    putExtra("EXTRA_PHONE_NUMBER", response.phoneNumber)
                    putExtra("EXTRA_SERVER_TIER", currentTier)
                    putExtra("EXTRA_SERVICE_NAME", service.name)
                    putExtra("EXTRA_COUNTRY_NAME", currentCountry.name)
                    putExtra("EXTRA_TIMEOUT_SEC", response.timeoutSeconds)
                    putExtra("EXTRA_PRICE_TOMAN", verifiedPrice)
                }
                startActivity(intent)

            } else {
                val errorMsg = response.error ?: "خطا در صدور شماره. لطفاً دقایقی دیگر مجدداً تلاش کنید."
                Toast.makeText(this@MainActivity, errorMsg, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The placement id comes from preferences. The container is made visible only in onAdLoaded
     * and only while the activity is alive. removeAllViews leaves this banner as the container's
     * only child. Any exception during setup is swallowed, and the screen then simply has no
     * banner.
     */
    private fun loadStandardBanner() {
        try {
            val bannerAd = AdiveryBannerAdView(this).apply {
                setPlacementId(prefs.adiveryBannerPlacementId)
                setBannerSize(BannerSize.BANNER)
                setRetryOnError(true)

                setBannerAdListener(object : AdiveryAdListener() {
                    override fun onAdLoaded() {
                        if (!isFinishing && !isDestroyed) {
                            binding.standardBannerContainer.visibility = View.VISIBLE
                        }
                    }
                })
            }

            binding.standardBannerContainer.removeAllViews()
            binding.standardBannerContainer.addView(bannerAd)
            bannerAd.loadAd()
        } catch (e: Exception) {
            // The banner is optional; failures are ignored
        }
    }
}
