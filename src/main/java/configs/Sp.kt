package configs

import android.content.Context
import android.content.SharedPreferences

private const val SP_NAME = "sport_zy"

/**
 * The app's one SharedPreferences file, called both as getSp(context) and as context.getSp().
 */
fun getSp(context: Context): SharedPreferences =
    context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

@JvmName("getSpOf")
fun Context.getSp(): SharedPreferences = getSp(this)
