/*
 * Adapts a list of Country values for a spinner, showing each displayName with one layout in the
 * closed spinner and another in its drop-down. Both paths share bindItemView, which inflates a row
 * only when no recycled view is offered and otherwise reuses the ItemHolder kept in the view's
 * tag, so the label lookup runs once per inflated view.
 */
package app.birthday

import agi.app.R
import app.country.Country
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

class CountryAdapter(val context: Context, var countries: List<Country>) : BaseAdapter() {
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = countries.size

    override fun getItem(position: Int) : Any {
        return countries[position]
    }

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return bindItemView(position, convertView, parent, R.layout.spinner_country)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return bindItemView(position, convertView, parent, R.layout.spinner_country_item)
    }

    /**
     * A passed-in convertView must carry an ItemHolder tag, as rows made here do, and position
     * must index the current countries list.
     */
    fun bindItemView(position: Int, convertView: View?, parent: ViewGroup?, layoutId: Int): View {
        val holder: ItemHolder
        val view: View
        if (null == convertView) {
            view = inflater.inflate(layoutId, parent, false)
            holder = ItemHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ItemHolder
        }

        holder.label.text = countries[position].displayName
        return view
    }

    class ItemHolder(view: View?) {
        val label: TextView = view?.findViewById<TextView>(R.id.label) as TextView
    }
}
