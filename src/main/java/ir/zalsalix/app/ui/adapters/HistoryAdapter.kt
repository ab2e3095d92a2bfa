/*
 * Renders order-history rows with the service, country and tier label, phone number, creation
 * time, price in toman and a coloured status line. updateList swaps in a new list and redraws
 * every row. Each row passes its OrderHistoryItem to the click callback.
 */
package ir.zalsalix.app.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ir.zalsalix.app.data.model.OrderHistoryItem
import ir.zalsalix.app.databinding.ItemHistoryBinding

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryAdapter(
    private var orders: List<OrderHistoryItem>,
    private val onItemClick: (OrderHistoryItem) -> Unit
) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    fun updateList(newOrders: List<OrderHistoryItem>) {
        orders = newOrders
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = ItemHistoryBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return HistoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(orders[position])
    }

    override fun getItemCount(): Int = orders.size

    inner class HistoryViewHolder(private val binding: ItemHistoryBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: OrderHistoryItem) {
            // Service Title & Tier
            val tierText = when (item.serverTier.lowercase()) {
                "server_fast" -> "خطوط پرسرعت"
                "server_vip" -> "سیم\u200cکارت واقعی آمریکا"
                else -> "خطوط اقتصادی"
            }
            // serverTier is lowercased before matching, so "SERVER_VIP" picks the same label as
            // "server_vip". Any other tier value falls through to the last, default label.
            binding.tvServiceTitle.text = "${item.service} (${item.country}) • $tierText"

            // Phone Number
            binding.tvPhoneNumber.text = item.phoneNumber

            // Date
            val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            // Date reads createdAt as epoch milliseconds. A new formatter is built on each bind
            // and uses the device's default locale and time zone.
            binding.tvDate.text = formatter.format(Date(item.createdAt))

            // Price
            val formattedPrice = NumberFormat.getNumberInstance(Locale.US).format(item.priceToman)
            // Locale.US keeps comma grouping whatever the device locale is, so 129000 is shown as
            // "129,000".
            binding.tvPrice.text = "$formattedPrice تومان"

            // Status / Code
            if (!item.smsCode.isNullOrEmpty()) {
                // A non-empty smsCode takes priority over status, so a row that has a code shows
                // it even if its status is REFUNDED. Otherwise status is compared ignoring case,
                // and any unlisted status, including an empty one, gets the orange pending label.
                binding.tvStatus.text = "کد: ${item.smsCode}"
                binding.tvStatus.setTextColor(binding.root.context.getColor(android.R.color.holo_green_light))
            } else if (item.status.equals("RECEIVED", ignoreCase = true)) {
                binding.tvStatus.text = "کد دریافت شد"
                binding.tvStatus.setTextColor(binding.root.context.getColor(android.R.color.holo_green_light))
            } else if (item.status.equals("REFUNDED", ignoreCase = true) || item.status.equals("CANCELED", ignoreCase = true)) {
                binding.tvStatus.text = "لغو شده (مسترد)"
                binding.tvStatus.setTextColor(binding.root.context.getColor(android.R.color.holo_red_light))
            } else {
                binding.tvStatus.text = "در انتظار پیامک"
                binding.tvStatus.setTextColor(binding.root.context.getColor(android.R.color.holo_orange_light))
            }

            binding.root.setOnClickListener {
                onItemClick(item)
            }
        }
    }
}
