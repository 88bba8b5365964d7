package letv.plugin.framework.base;

/**
 * Stand-in for the plug-in framework's widget context, which the launcher hands to
 * ILePluginActivator; nothing here calls a member of it.
 */
public class WidgetContext {
}
