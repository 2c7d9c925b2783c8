package com.welvivex.ipa.base

import android.os.Bundle

/**
 * Screen that takes its parameters from the starting Intent's extras. onInitParams runs inside
 * onCreate, before the subclass's own onCreate code; without extras it is not called.
 */
open class JcBaseParamActivity : JcBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let { onInitParams(it) }
    }

    open fun onInitParams(bundle: Bundle) {
    }
}
