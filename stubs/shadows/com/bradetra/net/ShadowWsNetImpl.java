package com.bradetra.net;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the stand-in for the native network core: WsNetImpl's System.loadLibrary is left out,
 * since ShadowWsNet answers WsNet's native methods.
 */
@Implements(WsNetImpl.class)
public class ShadowWsNetImpl {
	@Implementation
	protected static void __staticInitializer__() {
	}
}
