/*
 * Lists services with a logo, two name fields, a description and a price in toman, and reports
 * taps through the callback. The logo is resolved at bind time from the service id: a drawable
 * name is built from the id and looked up by name, and a generic logo is used when nothing
 * matches. updateList replaces the list and redraws all rows.
 */
package ir.zalsalix.app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ir.zalsalix.app.R
import ir.zalsalix.app.data.model.ServiceItem
import ir.zalsalix.app.databinding.ItemServiceBinding

import java.text.NumberFormat
import java.util.Locale

class ServiceAdapter(
    private var items: List<ServiceItem>,
    private val onItemClick: (ServiceItem) -> Unit
) : RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder>() {

    fun updateList(newItems: List<ServiceItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        val binding = ItemServiceBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ServiceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class ServiceViewHolder(private val binding: ItemServiceBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ServiceItem) {
            val context = binding.root.context
            
            // Dynamic Logo lookup based on the serviceId
            val logoResId = getLogoResourceId(context, item.id)
            binding.ivServiceLogo.setImageResource(logoResId)

            binding.tvName.text = item.name
            binding.tvNameEn.text = item.nameEn
            binding.tvDescription.text = item.description

            // Format price with commas (e.g. 129,000 تومان)
            val formattedPrice = NumberFormat.getNumberInstance(Locale.US).format(item.priceToman)
            binding.tvPrice.text = "$formattedPrice تومان"

            binding.root.setOnClickListener {
                onItemClick(item)
            }
        }

        private fun getLogoResourceId(context: Context, serviceId: String): Int {
            // Sanitize key (e.g. "whatsapp-rent" -> "ic_logo_whatsapp_rent")
            val sanitizedId = serviceId.lowercase().replace("-", "_").trim()
            val resName = "ic_logo_$sanitizedId"
            
            // Look up the resource in the drawable directory
            val resId = context.resources.getIdentifier(resName, "drawable", context.packageName)
            
            // If it exists, return resource ID; otherwise fallback to the generic default logo
            return if (resId != 0) resId else R.drawable.ic_logo_generic
        }
    }
}
