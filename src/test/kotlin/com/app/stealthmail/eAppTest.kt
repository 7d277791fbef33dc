package com.app.stealthmail

import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each test starts the app on a new device: the core and the stand-in keep nothing from the last. */
@RunWith(RobolectricTestRunner::class)
abstract class eAppTest {
    /**
     * This runs after every test, passed or failed, so no state reaches the next test.
     */
    @After
    fun ResetDevice() = eCoreStandIn.Reset()
}
