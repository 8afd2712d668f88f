// Stand-in for the ad network's SDK, written for this project.
package com.applovin.impl;

public final class g3 {
    static final l4<Boolean> THROW_ON_UNINITIALIZED_ID = new l4<>("teouauiidb", true);
    static final l4<String> RETRY_AD_FORMATS = new l4<>("mra_af", "INTER,REWARDED");
    static final l4<Integer> MAX_RETRIES = new l4<>("mra", 3);
    static final l4<String> PREFETCH_AD_FORMATS = new l4<>("saf", "INTER");
    static final l4<String> PREFETCH_URL = new l4<>("saui", "");
    static final l4<Boolean> AUTO_INIT_DEBUGGER = new l4<>("auto_init_mediation_debugger", true);
}
