/*
 * Drives the Compose onboarding screen without a Compose test rule. It finds the compose root
 * inside the activity's view tree, walks its unmerged semantics tree, and calls the OnClick action
 * of the node that shows a given text. After each click the main looper is advanced, so that
 * recomposition and started activities take effect before the next check.
 */
package au.com.dalrobex.onboarding

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.OnboardingActivity
import au.com.dalrobex.prepareHost
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    companion object {
        @JvmStatic @BeforeClass fun host() { prepareHost() }
    }

    /**
     * Advances the main looper twelve times by 250 ms, 3 s of clock in all, so posted work and
     * animations can finish.
     */
    private fun idle() = repeat(12) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }

    /**
     * A depth-first search. It returns the view itself when it is a compose root, otherwise the
     * first root found among a ViewGroup's children, or null.
     */
    private fun root(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /** The clickable node that shows [label], or null when it is not on screen. */
    private fun clickable(activity: OnboardingActivity, label: String): SemanticsNode? {
        val all = nodes(root(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        var node = all.firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true }
        // The text may sit on a child of the clickable element, so this climbs parents until one
        // carries an OnClick action, and gives null if none does.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        return node
    }

    @Test
    fun skipToTheLastPageThenGetStartedOpensPhoneVerification() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        idle()
        assertNull(clickable(activity, "Get started"))
        clickable(activity, "Skip")!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        assertNull(clickable(activity, "Skip"))
        clickable(activity, "Get started")!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        assertEquals("au.com.dalrobex.signup.PhoneVerification", shadowOf(activity).nextStartedActivity?.component?.className)
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("userDetails", Context.MODE_PRIVATE)
        // With a default of true, the assert fails both when the flag is missing and when it is
        // still true.
        assertEquals(false, prefs.getBoolean("onboarding", true))
    }
}
