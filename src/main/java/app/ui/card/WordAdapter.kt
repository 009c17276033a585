/*
 * Shows WordItem entries as cards in a RecyclerView. setItems swaps the list and redraws every
 * row. onCreateViewHolder inflates each card, and bind fills in the word, meaning, part of speech
 * with syllable count, and an icon. applyTheme then colors the card from the theme preference. A
 * tap looks up the item at the holder's current position and passes it to the open onItemClick.
 */
package app.ui.card

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.SyllableCounter
import app.model.WordItem
import app.util.AppUtils
import com.elratra.app.pocketthesaurus.R

open class WordAdapter : RecyclerView.Adapter<WordAdapter.ItemViewHolder>() {
    
    private var items: List<WordItem> = emptyList()

    fun getItem(position: Int): WordItem? {
        // Returns null for a position outside the list, such as NO_POSITION.
        return items.getOrNull(position)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // A null item leaves the holder's views as they were.
        holder.bind(getItem(position))
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // The position is read at tap time rather than bind time, so the item matches the
                // list after later updates; a null lookup ignores the tap.
                getItem(adapterPosition)?.let { item ->
                    this@WordAdapter.onItemClick(item)
                }
            }
        }

        fun bind(item: WordItem?) {
            item?.let {
                with(itemView) {
                    val fetchedSyllables = SyllableCounter(it.phonetic)
                    val wordText = getWord(it)
                    
                    findViewById<AppCompatTextView>(R.id.e).text = wordText
                    findViewById<AppCompatTextView>(R.id.b).text = it.meaning
                    findViewById<AppCompatTextView>(R.id.d).text = context.getString(
                        2131886334,
                        it.partOfSpeech,
                        fetchedSyllables.count()
                    )
                    
                    val iconId = getIconResId(it.icon)
                    findViewById<AppCompatImageView>(R.id.c).setImageResource(iconId)
                    
                    // A disabled view does not deliver touch clicks to its listener, so only
                    // premium items reach onItemClick by touch.
                    isEnabled = it.isPremium
                    // This runs after the texts are set because, for non-premium items, it
                    // overwrites them.
                    applyTheme(it.isPremium, resources, context)
                }
            }
        }

        // Keeps only the text before the first "("
        private fun getWord(item: WordItem): String {
            // A null or empty word comes back unchanged; "run(v)" gives "run", and a word with no
            // "(" stays whole.
            return if (item.word.isNullOrEmpty()) {
                item.word
            } else {
                item.word.substringBefore("(")
            }
        }

        private fun getIconResId(icon: String): Int {
            // Any name starting with "gold_" maps to one drawable, e.g. "gold_star" becomes
            // "gold_subs_icon".
            val actualIcon = if (icon.startsWith("gold_")) {
                "gold_subs_icon"
            } else {
                icon
            }
            // The drawable is looked up by name at runtime, and a name with no match yields 0.
            return itemView.resources.getIdentifier(
                actualIcon,
                "drawable",
                itemView.context.packageName
            )
        }

        private fun applyTheme(isPremium: Boolean, resources: Resources, context: Context) {
            // A missing preference reads as false, which selects the light colors.
            val isDarkTheme = AppUtils.getBooleanPref(context, "pref_theme", false)

            with(itemView) {
                // Both branches clear the icon color filter and give the detail text the same
                // color; only the card background and the word and meaning colors differ.
                if (isDarkTheme) {
                    findViewById<CardView>(R.id.a).setBackgroundColor(
                        ContextCompat.getColor(context, 2131099704)
                    )
                    findViewById<AppCompatTextView>(R.id.e).setTextColor(
                        ContextCompat.getColor(context, android.R.color.white)
                    )
                    findViewById<AppCompatTextView>(R.id.b).setTextColor(
                        ContextCompat.getColor(context, android.R.color.white)
                    )
                    findViewById<AppCompatTextView>(R.id.d).setTextColor(
                        ContextCompat.getColor(context, 2131100264)
                    )
                    findViewById<AppCompatImageView>(R.id.c).colorFilter = null
                } else {
                    findViewById<CardView>(R.id.a).setBackgroundColor(
                        ContextCompat.getColor(context, android.R.color.white)
                    )
                    findViewById<AppCompatTextView>(R.id.e).setTextColor(
                        ContextCompat.getColor(context, 2131099682)
                    )
                    findViewById<AppCompatTextView>(R.id.b).setTextColor(
                        ContextCompat.getColor(context, 2131099682)
                    )
                    findViewById<AppCompatTextView>(R.id.d).setTextColor(
                        ContextCompat.getColor(context, 2131100264)
                    )
                    findViewById<AppCompatImageView>(R.id.c).colorFilter = null
                }

                // Non-premium items get fixed texts in place of the word, meaning and detail that
                // bind set.
                if (!isPremium) {
                    findViewById<AppCompatTextView>(R.id.e).text = "Already a Member"
                    findViewById<AppCompatTextView>(R.id.b).text =
                        "Thank you for purchasing premium and supporting the developer"
                    findViewById<AppCompatTextView>(R.id.d).text = ""
                }
            }
        }
    }

    fun setItems(newItems: List<WordItem>) {
        // Lists are compared by content, so an equal list, even a new instance, skips the refresh.
        if (newItems != items) {
            items = newItems
            notifyDataSetChanged()
            println("notifyDataSetChanged")
        }
    }

    open fun onItemClick(item: WordItem) {
        throw NullPointerException()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(2131558432, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun getItemCount(): Int = items.size
}
