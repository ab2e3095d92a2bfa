/*
 * Lists saved orders from PreferencesManager in a RecyclerView and opens ActivationActivity for a
 * tapped order. setupUI must run before loadHistory, because it creates the lateinit adapter that
 * loadHistory fills. The list is reloaded on every resume so it matches the stored orders. Tapping
 * an item copies its fields into intent extras.
 */
package ir.zalsalix.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import ir.zalsalix.app.data.local.PreferencesManager
import ir.zalsalix.app.data.model.OrderHistoryItem
import ir.zalsalix.app.databinding.ActivityHistoryBinding
import ir.zalsalix.app.ui.adapters.HistoryAdapter

class HistoryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityHistoryBinding
    private lateinit var prefs: PreferencesManager
    private lateinit var adapter: HistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = PreferencesManager(this)

        setupUI()
        loadHistory()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to this screen, so orders stored while another screen was open
        // appear without restarting it.
        loadHistory()
    }

    private fun setupUI() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        adapter = HistoryAdapter(emptyList()) { orderItem ->
            onItemClicked(orderItem)
        }

        binding.rvHistory.apply {
            layoutManager = LinearLayoutManager(this@HistoryActivity)
            adapter = this@HistoryActivity.adapter
        }
    }

    private fun loadHistory() {
        val list = prefs.getOrders()
        // For an empty list the adapter is not updated: its old items remain, but the RecyclerView
        // is hidden behind the empty message.
        if (list.isEmpty()) {
            binding.tvEmpty.visibility = View.VISIBLE
            binding.rvHistory.visibility = View.GONE
        } else {
            binding.tvEmpty.visibility = View.GONE
            binding.rvHistory.visibility = View.VISIBLE
            adapter.updateList(list)
        }
    }

    private fun onItemClicked(orderItem: OrderHistoryItem) {
        // Launch ActivationActivity to view or open the order page
        val intent = Intent(this, ActivationActivity::class.java).apply {
            putExtra("EXTRA_ORDER_ID", orderItem.orderId)
            putExtra("EXTRA_PHONE_NUMBER", orderItem.phoneNumber)
            putExtra("EXTRA_SERVER_TIER", orderItem.serverTier)
            putExtra("EXTRA_SERVICE_NAME", orderItem.service)
            putExtra("EXTRA_COUNTRY_NAME", orderItem.country)
            // The timeout is always 900 seconds (15 minutes) here and is not taken from the order.
            putExtra("EXTRA_TIMEOUT_SEC", 900)
            putExtra("EXTRA_PRICE_TOMAN", orderItem.priceToman)
            putExtra("EXTRA_SMS_CODE", orderItem.smsCode)
        }
        startActivity(intent)
    }
}
