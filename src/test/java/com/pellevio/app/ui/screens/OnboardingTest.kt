package com.pellevio.app.ui.screens

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingTest {
    @Test
    fun welcomeIsSeenOnlyAfterItIsMarked() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        assertFalse(Onboarding.welcomeSeen(context))
        Onboarding.markWelcomeSeen(context)
        assertTrue(Onboarding.welcomeSeen(context))
    }
}
