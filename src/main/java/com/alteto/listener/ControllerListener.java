/*
 * Implemented by HodoADView, which shows itself on onEnable and hides itself on onDisable.
 */
package com.alteto.listener;

/**
 * The page's enable and disable commands.
 */
public interface ControllerListener {
	void onEnable();

	void onDisable();
}
