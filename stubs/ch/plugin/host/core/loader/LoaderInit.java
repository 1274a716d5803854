/*
 * Stand-in for the plug-in host's start-up, which is not available here. start does nothing.
 */
package ch.plugin.host.core.loader;

public class LoaderInit {
	public static void start() {
	}
}
