/*
 * Starts the main activity once and checks the state the app's start leaves behind. That covers
 * the main fragment, the catalogs in CatalogStore, the first engine log lines, Crashlytics
 * collection, the close button and the bottom bar.
 */
package br.com.ixlalia.android.app

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import app.catalog.store.CatalogStore
import br.com.ixlalia.android.app.ui.MainFragment
import br.com.ixlalia.app.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startShowsMainScreenWithCatalogsAndEngine() {
        val activity = startMain()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is MainFragment)
        val store = CatalogStore.store
        assertEquals(listOf("Nordic", "Vecchia", "Linear", "Bola"), store.catalog.items.map { it.name })
        assertEquals(4, store.modelFinishingCatalog.finishings.size)
        // The expected bind line is built from this activity's own cache and files paths.
        // startMain clears EngineLog, so take(2) sees this start's first two lines, in order.
        assertEquals(
            listOf("init", "bindAssetManager ${activity.cacheDir.absolutePath} ${activity.filesDir.absolutePath}"),
            EngineLog.lines().take(2)
        )
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.top_close_button).visibility)
        val bottom = activity.findViewById<FrameLayout>(R.id.bottom_container_layout)
        assertEquals("Assinar Newsletter", (bottom.getChildAt(0) as Button).text)
    }
}
