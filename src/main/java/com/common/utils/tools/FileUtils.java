/*
 * Returns the absolute path of a "configure" folder under the app's external files directory,
 * creating it first if absent.
 */
package com.common.utils.tools;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**获取配置目录路径，不存在时创建
     */
    public static String getConfigurePath(Context context){
        File f=new File(context.getExternalFilesDir(null).getAbsolutePath()+"/configure/");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }
}
