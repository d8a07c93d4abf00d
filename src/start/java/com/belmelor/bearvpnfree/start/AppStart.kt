package com.belmelor.bearvpnfree.start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): the app as Android starts it, from its manifest, with the host's part done
 * by [Host]; each screen reached is printed and saved under target/start.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // Runs ten seconds of the app's clock after the launch; a screen is printed only when it
        // changes.
        Host(File("target/start")).launch().run(10_000)
    }
}
