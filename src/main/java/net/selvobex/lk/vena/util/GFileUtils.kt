/*
 * Opens a local file in an external app, turning it into a content Uri through the FileProvider
 * helper and taking the MIME type from the file.
 */
package net.selvobex.lk.vena.util

import android.content.Intent
import java.io.File
import net.selvobex.lk.vena.album.provider.FileProviderHelper
import net.selvobex.lk.vena.funds.util.FileUtil
import net.selvobex.lk.vena.hook.LKAccording

object GFileUtils {

    fun openFile(mFile: File) {
        // 通过FileProvider创建一个content类型的Uri
        val context = LKAccording.getContext()
        val uri = FileProviderHelper.getUriFromFile(mFile)
        val intent = Intent(Intent.ACTION_VIEW)
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Gives the receiving app temporary read access to the content Uri, which it needs to read
        // the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // 设置intent的data和Type属性。
        intent.setDataAndType(uri, FileUtil.getMIMEType(mFile))
        context.startActivity(intent)
    }

}
