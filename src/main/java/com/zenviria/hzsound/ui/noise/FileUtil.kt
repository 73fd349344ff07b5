/*
 * Builds paths under the external storage root and creates the root and a MobileToolsApp folder
 * when the companion is first initialized. It can also report whether external storage is mounted
 * and create empty files in a given directory.
 */
package com.zenviria.hzsound.ui.noise

import java.io.File
import java.io.IOException

class FileUtil {
    companion object {
        private val TAG: String = "FileUtil"

        val LOCAL = "MobileToolsApp"
        val LOCAL_PATH = android.os.Environment.getExternalStorageDirectory().path + File.separator
        val REC_PATH = LOCAL_PATH + LOCAL + File.separator

        init {
            val file = File(LOCAL_PATH)
            if (!file.exists()) {
                file.mkdirs()
            }

            val file1 = File(REC_PATH)
            if (!file1.exists()) {
                file1.mkdirs()
            }
        }

        fun isExitSDCard(): Boolean {
            val state = android.os.Environment.getExternalStorageState()
            if (state == android.os.Environment.MEDIA_MOUNTED) {
                return true
            }
            return false
        }

        fun createFile(cacheDir: File, fileName: String): File {
            // The name gets an "hzsound" prefix, so "a.wav" becomes "hzsounda.wav". Any existing
            // file of that name is deleted first, so an empty one is returned.
            val file = File(cacheDir, "hzsound$fileName")
            if (file.exists()) {
                file.delete()
            }
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return file
        }

    }
}
