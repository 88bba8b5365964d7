package com.quadatec.launcher.sdk.plugin.api;

import android.os.Bundle;

import letv.plugin.framework.base.WidgetContext;

/**
 * A plugin bundle must provide this interface if it would like to get informed
 * when the plugin <b>bundle</b> goes to be started/stopped
 */
public interface ILePluginActivator {

	/**
	 * Called when this bundle is started.
	 * 
	 * @param context
	 *            widget context.
	 * @throws Exception
	 *             if starting fails.
	 */
	public void start(final WidgetContext context) throws Exception;

	/**
	 * Called when this bundle is stopped.
	 * 
	 * @param context
	 *            widget context.
	 * @throws Exception
	 *             if stopping fails.
	 */
	public void stop(final WidgetContext context) throws Exception;

	/**
	 * Start variant that also receives an extra Bundle. Implementers must provide it alongside the
	 * two-argument start and stop.
	 */
	public void start(final WidgetContext context, Bundle extra) throws Exception;
}
