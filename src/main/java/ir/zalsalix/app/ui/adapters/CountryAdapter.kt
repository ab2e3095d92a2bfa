/*
 * Shows countries in a RecyclerView, each row with flag, name and dial code, and highlights the
 * row whose id matches the selected id, ignoring case. The list and selected id are mutable fields
 * that updateList replaces together before redrawing. A tap passes that row's CountryItem to the
 * callback.
 */
package ir.zalsalix.app.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ir.zalsalix.app.data.model.CountryItem
import ir.zalsalix.app.databinding.ItemCountryBinding

class CountryAdapter(
    private var countries: List<CountryItem>,
    private var selectedCountryId: String,
    private val onCountrySelected: (CountryItem) -> Unit
) : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {

    /**
     * Changing only the selection still needs this call, because notifyDataSetChanged rebinds
     * every visible row and so moves the highlight.
     */
    fun updateList(newCountries: List<CountryItem>, selectedId: String) {
        countries = newCountries
        selectedCountryId = selectedId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val binding = ItemCountryBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CountryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        holder.bind(countries[position])
    }

    override fun getItemCount(): Int = countries.size

    inner class CountryViewHolder(private val binding: ItemCountryBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(country: CountryItem) {
            binding.tvFlag.text = country.flag
            binding.tvCountryName.text = country.name
            binding.tvDialCode.text = country.dial

            // Highlight selected country
            val isSelected = country.id.equals(selectedCountryId, ignoreCase = true)
            // This is set to true or false on every bind, so a recycled row never keeps the
            // previous item's selected state.
            binding.root.isSelected = isSelected

            binding.root.setOnClickListener {
                onCountrySelected(country)
            }
        }
    }
}
