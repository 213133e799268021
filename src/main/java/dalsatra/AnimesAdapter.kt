/*
 * Packs several unrelated roles into one class with two untyped slots, genreAdapter and
 * update_strategyAdapter, whose contents depend on the constructor used, while classId records the
 * role. Constructors fill the slots with column adapters (0), a Room database and its preference
 * insertion adapter (1), a text view (2), or the lower and upper insets of an animation's bounds
 * (5). Each method casts a slot to the type its role needs, so calling it on an instance built for
 * another role fails with a cast error.
 */
package dalsatra

import android.view.WindowInsetsAnimation
import android.widget.TextView
import androidx.activity.result.ActivityResultRegistry
import androidx.arch.core.util.Function
import androidx.core.graphics.Insets
import androidx.core.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.transition.Transition
import androidx.work.impl.model.PreferenceInsertionAdapter
import tachiyomi.data.AnimeUpdateStrategyColumnAdapter
import tachiyomi.data.StringListColumnAdapter

class `Animes$Adapter` : Function<Void?, ActivityResultRegistry?>, CancellationSignal.OnCancelListener {

    // Selects which role this instance plays, e.g. 5 for insets bounds
    @JvmField
    val classId: Int

    @JvmField
    var genreAdapter: Any? = null

    @JvmField
    var update_strategyAdapter: Any? = null

    constructor(classId: Int) {
        this.classId = classId
    }

    constructor(classId: Int, genreAdapter: Any?, update_strategyAdapter: Any?) {
        this.classId = classId
        this.genreAdapter = genreAdapter
        this.update_strategyAdapter = update_strategyAdapter
    }

    /**
     * Fills the same slots as the constructor above, but takes the arguments in reverse order with
     * classId last.
     */
    constructor(update_strategyAdapter: Any?, genreAdapter: Any?, classId: Int) {
        this.classId = classId
        this.update_strategyAdapter = update_strategyAdapter
        this.genreAdapter = genreAdapter
    }

    constructor(database: RoomDatabase) {
        classId = 1
        genreAdapter = database
        update_strategyAdapter = PreferenceInsertionAdapter(database)
    }

    constructor(genreAdapter: StringListColumnAdapter, update_strategyAdapter: AnimeUpdateStrategyColumnAdapter) {
        classId = 0
        this.genreAdapter = genreAdapter
        this.update_strategyAdapter = update_strategyAdapter
    }

    constructor(view: TextView) {
        classId = 2
        genreAdapter = view
    }

    constructor(bounds: WindowInsetsAnimation.Bounds) {
        classId = 5
        genreAdapter = Insets.toCompatInsets(bounds.lowerBound)
        update_strategyAdapter = Insets.toCompatInsets(bounds.upperBound)
    }

    /**
     * Ignores its input and returns genreAdapter; the nullable cast lets an empty slot return
     * null.
     */
    override fun apply(input: Void?): ActivityResultRegistry? {
        return genreAdapter as ActivityResultRegistry?
    }

    override fun onCancel() {
        // cancel() is protected in the library.
        Transition::class.java.getDeclaredMethod("cancel").apply { isAccessible = true }.invoke(genreAdapter as Transition)
    }

    /**
     * Only role 5 prints its insets; other roles fall back to the default object string.
     */
    override fun toString(): String = when (classId) {
        5 -> "Bounds{lower=${genreAdapter as Insets?} upper=${update_strategyAdapter as Insets?}}"
        else -> super.toString()
    }
}
