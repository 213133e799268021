/*
 * Robolectric tests of the roles that `Mangas$Adapter` and `Animes$Adapter` instances take on,
 * depending on the constructor used or the fields set: WorkManager preference storage, emoji
 * handling for a TextView, CardView shadow padding, passing font results to a handler, cancelling
 * animators and transitions, holding column adapters, and passing through a registry and insets
 * bounds. Each test builds the Android objects it needs against the application context, calls the
 * instance, and checks the objects' visible state.
 */
package data

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.os.HandlerThread
import android.view.WindowInsetsAnimation
import android.widget.TextView
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.EmojiCompat
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.work.SystemClock
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.Preference
import dalsatra.`Animes$Adapter`
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tachiyomi.data.AnimeUpdateStrategy
import tachiyomi.data.AnimeUpdateStrategyColumnAdapter
import tachiyomi.data.StringListColumnAdapter

@RunWith(RobolectricTestRunner::class)
class AdapterRolesTest {
    /**
     * The application Robolectric creates, whose resources come from the resources.ap_ named in
     * the test_config.properties that build/AarUnpack.java writes.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun workPreferenceStore() {
        // An executor that runs each task on the calling thread keeps the database work
        // synchronous within the test.
        val database = WorkDatabase.create(context, Runnable::run, SystemClock(), true)
        val store = `Mangas$Adapter`(database, 0)
        // A key never stored reads as null; later, one stored with a null value also reads as
        // null, while 42 reads back as 42.
        assertNull(store.getLongValue("last_cancel_all_time_ms"))
        store.insertPreference(Preference("last_cancel_all_time_ms", 42L))
        store.insertPreference(Preference("reschedule_needed", null as Long?))
        assertEquals(42L, store.getLongValue("last_cancel_all_time_ms"))
        assertNull(store.getLongValue("reschedule_needed"))
    }

    @Test
    fun emojiTextHelper() {
        // As the app's start does; this loader never completes.
        EmojiCompat.init(object : EmojiCompat.Config(EmojiCompat.MetadataRepoLoader { }) {})
        val view = TextView(context)
        val helper = `Mangas$Adapter`(view)
        // No emojiCompatEnabled attribute: enabled by default, so the emoji filter is added.
        helper.loadFromAttributes(null, 0)
        // getFilters on an empty array returns exactly one filter, an EmojiInputFilter, because
        // loadFromAttributes left emoji handling on.
        assertEquals(listOf("EmojiInputFilter"), helper.getFilters(arrayOf()).map { it.javaClass.simpleName })
        helper.setAllCaps(true)
        // With all caps set, the view's transformation method becomes an
        // EmojiTransformationMethod.
        assertEquals("EmojiTransformationMethod", view.transformationMethod.javaClass.simpleName)
        // An instance built for another role refuses this one.
        assertThrows(ClassCastException::class.java) { helper.onCancel() }
    }

    @Test
    fun cardShadowPadding() {
        val card = CardView(context)
        card.setContentPadding(8, 8, 8, 8)
        // Turning corner overlap off shows that getPreventCornerOverlap reads the card's value
        // rather than the CardView default of true.
        card.preventCornerOverlap = false
        val adapter = `Mangas$Adapter`().apply { update_strategyAdapter = card }
        assertEquals(false, adapter.getPreventCornerOverlap())
        adapter.setShadowPadding(4, 4, 4, 4)
        // setShadowPadding adds to the card's content padding: 8 + 4 = 12 on each side.
        assertEquals(listOf(12, 12, 12, 12), listOf(card.paddingLeft, card.paddingTop, card.paddingRight, card.paddingBottom))
        // mShadowBounds is private, so reflection reads it to check that the shadow padding was
        // stored as a Rect.
        val shadow = CardView::class.java.getDeclaredField("mShadowBounds").apply { isAccessible = true }.get(card)
        assertEquals(Rect(4, 4, 4, 4), shadow)
    }

    @Test
    fun fontResultIsPostedToTheHandlersThread() {
        val received = mutableListOf<Pair<Any, Thread>>()
        val callback = object : FontsContractCompat.FontRequestCallback() {
            override fun onTypefaceRetrieved(typeface: Typeface) { received += typeface to Thread.currentThread() }

            override fun onTypefaceRequestFailed(reason: Int) { received += reason to Thread.currentThread() }
        }
        // The handler's own thread is started so that results posted to it run there, not on the
        // test thread.
        val thread = HandlerThread("fonts").apply { start() }
        val adapter = `Mangas$Adapter`().apply {
            genreAdapter = callback
            update_strategyAdapter = Handler(thread.looper)
        }
        // A result code of 0 delivers the typeface; a non-zero code delivers the failure reason
        // instead.
        adapter.onTypefaceResult(TypefaceResult(Typeface.MONOSPACE, 0))
        adapter.onTypefaceResult(TypefaceResult(null, FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND))
        // idle runs the messages queued on that looper, so both results reach the callback, in
        // posting order, before the assertion.
        shadowOf(thread.looper).idle()
        assertEquals(listOf(Typeface.MONOSPACE to thread, FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND to thread), received)
    }

    @Test
    fun cancelListenersEndAnimatorAndCancelTransition() {
        val events = mutableListOf<String>()
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) { events += "animator ended" }
        })
        animator.start()
        // onCancel on an instance holding a started animator ends it, which fires onAnimationEnd;
        // the `Animes$Adapter`(3) instance holding a transition cancels it instead, and the event
        // list shows both ran in that order.
        `Mangas$Adapter`().apply { genreAdapter = animator }.onCancel()
        val transition = Fade().addListener(object : TransitionListenerAdapter() {
            override fun onTransitionCancel(transition: Transition) { events += "transition cancelled" }
        })
        `Animes$Adapter`(3).apply { genreAdapter = transition }.onCancel()
        assertEquals(listOf("animator ended", "transition cancelled"), events)
    }

    @Test
    fun animesAdapterRoles() {
        // Built from the two column adapters, the instance exposes them in its fields, and the
        // casts confirm which field holds which.
        val columns = `Animes$Adapter`(StringListColumnAdapter, AnimeUpdateStrategyColumnAdapter)
        val genres = columns.genreAdapter as StringListColumnAdapter
        val strategy = columns.update_strategyAdapter as AnimeUpdateStrategyColumnAdapter
        assertEquals("Action, Drama", genres.encode(listOf("Action", "Drama")))
        assertEquals(listOf("Action", "Drama"), genres.decode("Action, Drama"))
        // Round-trips an empty list, which decode handles as a case of its own rather than
        // splitting.
        assertEquals(emptyList<String>(), genres.decode(genres.encode(emptyList())))
        assertEquals(1L, strategy.encode(AnimeUpdateStrategy.ONLY_FETCH_ONCE))
        // ONLY_FETCH_ONCE is stored as its ordinal, 1.
        assertEquals(AnimeUpdateStrategy.ONLY_FETCH_ONCE, strategy.decode(1))

        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {}
        }
        // apply(null) on an instance holding a registry returns that same registry.
        assertSame(registry, `Animes$Adapter`(4).apply { genreAdapter = registry }.apply(null))

        val bounds = WindowInsetsAnimation.Bounds(android.graphics.Insets.of(1, 2, 3, 4), android.graphics.Insets.of(5, 6, 7, 8))
        // Built from insets bounds, the instance's toString is the bounds' own text: lower insets
        // 1, 2, 3, 4 and upper 5, 6, 7, 8 in left, top, right, bottom order.
        assertEquals(
            "Bounds{lower=Insets{left=1, top=2, right=3, bottom=4} upper=Insets{left=5, top=6, right=7, bottom=8}}",
            `Animes$Adapter`(bounds).toString(),
        )
        // Built from the int 1, toString gives the default Object form of class name, @ and hash.
        assertTrue(`Animes$Adapter`(1).toString().startsWith("dalsatra.Animes\$Adapter@"))
    }
}
