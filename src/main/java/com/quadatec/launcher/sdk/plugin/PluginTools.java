/*
 * Builds a file URL that points to one page folder of a plugin, under the app's private files
 * directory. It does not check that the folder exists.
 */
package com.quadatec.launcher.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

public class PluginTools {

    /**
     * 获取插件默认加载页面Path,此接口为LauncherSDK内部提供的方法,用于获取插件具体的页面路径。
     * @param context 上下文
     * @param pluginId 插件的唯一ID
     * @param PagePath 页面路径,此路径是相对于插件的pages的子文件夹，如：pages/index，此处传入index
     * @return 返回需要加载的插件页面的路径，内容如：file://[filesDir]/plugins_data/[pluginId]/pages/[PagePath]/；参数为空时返回null
     */
    public static String getDefaultPagePath(Context context, String pluginId, String PagePath) {
        if(context == null)
            return null;

        // An empty plugin id or page name gives null, just as a null context does.
        if(TextUtils.isEmpty(pluginId) || TextUtils.isEmpty(PagePath)){
            return null;
        }

        StringBuilder sb = new StringBuilder();

        String path = context.getFilesDir().getPath();

        sb.append("file://");
        sb.append(path);
        sb.append("/plugins_data/");
        sb.append(pluginId);
        sb.append("/pages/");
        sb.append(PagePath+"/");

        return sb.toString();
    }
}
