/*
 * Bundles unrelated helpers behind two untyped slots, genreAdapter and update_strategyAdapter,
 * whose meaning depends on the constructor: a Room database with a preference insertion adapter or
 * an identity set, a text view with its emoji helper, or nothing. Each method casts the slots to
 * the types it needs, so it works only on an instance whose slots hold those types; the public
 * fields can also be assigned after construction. Preference methods go through the database,
 * emoji methods through the helper, and the card, animator and font methods need a CardView, an
 * Animator, or a callback and Handler placed in the slots.
 */
package data

import android.animation.Animator
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.text.InputFilter
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.R
import androidx.cardview.widget.CardView
import androidx.core.os.CancellationSignal
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.viewsintegration.EmojiTextViewHelper
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.work.impl.model.Preference
import androidx.work.impl.model.PreferenceInsertionAdapter
import java.util.Collections
import java.util.IdentityHashMap

class `Mangas$Adapter` : CancellationSignal.OnCancelListener {

    @JvmField
    var genreAdapter: Any? = null

    @JvmField
    var update_strategyAdapter: Any? = null

    constructor(database: RoomDatabase, variant: Int) {
        if (variant != 8) {
            genreAdapter = database
            update_strategyAdapter = PreferenceInsertionAdapter(database)
            return
        }
        // Variant 8 tracks an identity-based set instead of an insertion adapter
        genreAdapter = database
        // This set compares members by reference, so two equal but distinct objects are both kept.
        update_strategyAdapter = Collections.newSetFromMap(IdentityHashMap<Any?, Boolean>())
    }

    constructor(view: TextView) {
        genreAdapter = view
        update_strategyAdapter = EmojiTextViewHelper(view)
    }

    constructor()

    fun getFilters(filters: Array<InputFilter>): Array<InputFilter> {
        return (update_strategyAdapter as EmojiTextViewHelper).getFilters(filters)
    }

    /**
     * Reads one preference as a long from a pooled one-argument query, binding the key at index 1
     * because SQLite counts from 1. It returns null when no row matches or the value is NULL, and
     * the finally block closes the cursor and returns the query to the pool even if reading
     * throws.
     */
    fun getLongValue(key: String): Long? {
        val query = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1)
        query.bindString(1, key)
        (genreAdapter as RoomDatabase).assertNotSuspendingTransaction()
        val cursor = androidx.room.util.query(genreAdapter as RoomDatabase, query, false)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            cursor.close()
            query.release()
        }
    }

    fun getPreventCornerOverlap(): Boolean {
        return (update_strategyAdapter as CardView).preventCornerOverlap
    }

    @Suppress("UNCHECKED_CAST")
    fun insertPreference(preference: Preference) {
        val database = genreAdapter as RoomDatabase
        database.assertNotSuspendingTransaction()
        // setTransactionSuccessful is reached only if the insert returns, so a throwing insert
        // makes endTransaction roll the write back.
        database.beginTransaction()
        try {
            (update_strategyAdapter as EntityInsertionAdapter<Preference>).insert(preference)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun loadFromAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val array = (genreAdapter as TextView).context
            .obtainStyledAttributes(attrs, R.styleable.AppCompatTextView, defStyleAttr, 0)
        val enabled = try {
            // If the attribute is absent, enabled defaults to true.
            val index = R.styleable.AppCompatTextView_emojiCompatEnabled
            if (array.hasValue(index)) array.getBoolean(index, true) else true
        } finally {
            // Recycling in finally returns the typed array even when reading an attribute throws.
            array.recycle()
        }
        (update_strategyAdapter as EmojiTextViewHelper).setEnabled(enabled)
    }

    /**
     * Ending the animator jumps it to its final values rather than leaving it part-way.
     */
    override fun onCancel() {
        (genreAdapter as Animator).end()
    }

    fun onTypefaceResult(result: TypefaceResult) {
        val resultCode = result.mResult
        // Both branches post to the Handler, so the callback runs on the Handler's thread, not the
        // caller's. RESULT_OK carries the typeface; any other code is passed on as is.
        if (resultCode == FontsContractCompat.FontRequestCallback.RESULT_OK) {
            val callback = genreAdapter as FontsContractCompat.FontRequestCallback
            (update_strategyAdapter as Handler).post(Runnable { callback.onTypefaceRetrieved(result.mTypeface!!) })
        } else {
            val callback = genreAdapter as FontsContractCompat.FontRequestCallback
            (update_strategyAdapter as Handler).post(Runnable { callback.onTypefaceRequestFailed(resultCode) })
        }
    }

    fun setAllCaps(allCaps: Boolean) {
        (update_strategyAdapter as EmojiTextViewHelper).setAllCaps(allCaps)
    }

    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val cardView = update_strategyAdapter as CardView
        // Total padding per side is shadow plus content padding. For example, shadow left 4 and
        // content left 8 give 12.
        // mShadowBounds and access$001 (the card's own super.setPadding) are not public in the library.
        (CardView::class.java.getDeclaredField("mShadowBounds").apply { isAccessible = true }.get(cardView) as Rect)
            .set(left, top, right, bottom)
        // The shadow rectangle keeps the raw shadow insets, while the padding passed below adds
        // the content padding; the static accessor is called with a null receiver and the card as
        // its first argument.
        val int = Int::class.javaPrimitiveType
        CardView::class.java.getDeclaredMethod("access\$001", CardView::class.java, int, int, int, int)
            .apply { isAccessible = true }.invoke(
                null,
                cardView,
                left + cardView.contentPaddingLeft, top + cardView.contentPaddingTop,
                right + cardView.contentPaddingRight, bottom + cardView.contentPaddingBottom,
            )
    }
}

/** A font request's outcome: the typeface, or the failure code when mResult is not RESULT_OK. */
class TypefaceResult(@JvmField val mTypeface: Typeface?, @JvmField val mResult: Int)
