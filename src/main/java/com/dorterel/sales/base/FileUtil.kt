package com.dorterel.sales.base

import android.content.Context
import android.util.JsonReader
import java.io.InputStreamReader

object FileUtil {

    /**
     * Opens a JsonReader over the asset at path, e.g. "loading/loading.json". The reader's user
     * closes it.
     */
    fun getJsonReader(context: Context?, path: String): JsonReader {
        return JsonReader(InputStreamReader(context!!.assets.open(path), "UTF-8"))
    }
}
