package data

import android.animation.Animator
import android.os.Handler
import android.text.InputFilter
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.R
import androidx.cardview.widget.CardView
import androidx.core.app.`ActivityCompat$1`
import androidx.core.os.CancellationSignal
import androidx.core.provider.FontRequestWorker
import androidx.core.view.GestureDetectorCompat
import androidx.emoji2.text.flatbuffer.Utf8Safe
import androidx.paging.Pager
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.tracing.Trace
import androidx.work.impl.model.Preference
import androidx.work.impl.model.`WorkTagDao_Impl$1`
import androidx.work.impl.utils.StartWorkRunnable
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Each constructor decides what the two fields hold, and each method casts them to its own
 * expected type. Calling a method that doesn't match the constructor used throws
 * ClassCastException.
 */
class `Mangas$Adapter` : CancellationSignal.OnCancelListener {

    @JvmField
    var genreAdapter: Any? = null

    @JvmField
    var update_strategyAdapter: Any? = null

    /**
     * Any variant other than 8 pairs the database with the insertion adapter that insertPreference
     * casts to.
     */
    constructor(database: RoomDatabase, variant: Int) {
        if (variant != 8) {
            genreAdapter = database
            update_strategyAdapter = `WorkTagDao_Impl$1`(this, database, 2)
            return
        }
        // Variant 8 tracks an identity-based set instead of an insertion adapter
        genreAdapter = database
        update_strategyAdapter = Collections.newSetFromMap(IdentityHashMap<Any?, Boolean>())
    }

    constructor(view: TextView) {
        genreAdapter = view
        update_strategyAdapter = Pager<Any, Any>(view)
    }

    constructor()

    fun getFilters(filters: Array<InputFilter>): Array<InputFilter> {
        return ((update_strategyAdapter as Pager<*, *>).flow as Utf8Safe).getFilters(filters)
    }

    fun getLongValue(key: String): Long? {
        // The statement has one bound argument. It comes from a shared pool, so it must be
        // released after use.
        val query = RoomSQLiteQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?")
        query.bindString(1, key)
        (genreAdapter as RoomDatabase).assertNotSuspendingTransaction()
        val cursor = Trace.query(genreAdapter as RoomDatabase, query, false)
        try {
            // Returns null both when no row matches and when the stored value is SQL NULL.
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            // The cursor is closed before the query is returned to the pool, on success and on
            // failure alike.
            cursor.close()
            query.release()
        }
    }

    fun getPreventCornerOverlap(): Boolean {
        return (update_strategyAdapter as CardView).mPreventCornerOverlap
    }

    @Suppress("UNCHECKED_CAST")
    fun insertPreference(preference: Preference) {
        val database = genreAdapter as RoomDatabase
        database.assertNotSuspendingTransaction()
        // Insert and commit happen in one transaction. If insert throws, setTransactionSuccessful
        // is skipped and the transaction ends without committing.
        database.beginTransaction()
        try {
            (update_strategyAdapter as EntityInsertionAdapter<Preference>).insert(preference)
            database.setTransactionSuccessful()
        } finally {
            database.internalEndTransaction()
        }
    }

    fun loadFromAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val array = (genreAdapter as TextView).context
            .obtainStyledAttributes(attrs, R.styleable.AppCompatTextView, defStyleAttr, 0)
        val enabled = try {
            // If the attribute at index 14 is absent, enabled defaults to true.
            if (array.hasValue(14)) array.getBoolean(14, true) else true
        } finally {
            // Recycling in finally returns the TypedArray even if reading throws.
            array.recycle()
        }
        ((update_strategyAdapter as Pager<*, *>).flow as Utf8Safe).setEnabled(enabled)
    }

    override fun onCancel() {
        (genreAdapter as Animator).end()
    }

    fun onTypefaceResult(result: FontRequestWorker.TypefaceResult) {
        val resultCode = result.mResult
        // Both branches post to the Handler, so the callback runs on the Handler's thread, not the
        // caller's. Code 0 carries the typeface; any other code is passed on as is.
        if (resultCode == 0) {
            val callback = genreAdapter as GestureDetectorCompat
            (update_strategyAdapter as Handler).post(StartWorkRunnable(1, this, callback, result.mTypeface))
        } else {
            val callback = genreAdapter as GestureDetectorCompat
            (update_strategyAdapter as Handler).post(`ActivityCompat$1`(this, callback, resultCode, 4))
        }
    }

    fun setAllCaps(allCaps: Boolean) {
        ((update_strategyAdapter as Pager<*, *>).flow as Utf8Safe).setAllCaps(allCaps)
    }

    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val cardView = update_strategyAdapter as CardView
        // Total padding per side is shadow plus content padding. For example, shadow left 4 and
        // content left 8 give 12.
        cardView.mShadowBounds.set(left, top, right, bottom)
        CardView.`access$001`(
            cardView,
            left + cardView.mContentPadding.left, top + cardView.mContentPadding.top,
            right + cardView.mContentPadding.right, bottom + cardView.mContentPadding.bottom,
        )
    }
}
