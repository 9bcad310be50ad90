/*
 * Stores the user's consent and a server-validated license key in the private "ixsalor_license"
 * preferences and answers local checks against them. validateKey posts the uppercased key and the
 * device's ANDROID_ID as JSON on the IO dispatcher and parses the reply into ValidateResponse. On
 * a valid reply, saveLicense writes the key, buyer JSON, purchase date and today's date.
 * isLicenseExpired reads that stored date, so each successful validateKey call restarts the
 * 120-day window. hasSavedLicense looks only at the key, not at expiry.
 */
package com.ixsalor.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object LicenseManager {
    @JvmField
    val gson = Gson()

    // ═══════════════════════════════════════════════
    // Соглашение
    // ═══════════════════════════════════════════════

    fun hasConsent(context: Context): Boolean {
        val prefs = context.getSharedPreferences("ixsalor_license", Context.MODE_PRIVATE)
        // Consent is kept as a timestamp, and any positive value counts; a missing entry reads as
        // 0, so it gives false.
        return prefs.getLong("consent_agreed", 0) > 0
    }

    fun saveConsent(context: Context) {
        // apply() updates the in-memory preferences at once, so hasConsent returns true
        // immediately afterwards even before the disk write finishes.
        context.getSharedPreferences("ixsalor_license", Context.MODE_PRIVATE)
            .edit()
            .putLong("consent_agreed", System.currentTimeMillis())
            .apply()
    }

    // ═══════════════════════════════════════════════
    // Проверка сети
    // ═══════════════════════════════════════════════

    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network or no capabilities for it both mean offline.
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        // INTERNET only says the network claims internet access, not that a server was reached.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    // ═══════════════════════════════════════════════
    // Лицензия
    // ═══════════════════════════════════════════════

    fun hasSavedLicense(context: Context): Boolean {
        val prefs = context.getSharedPreferences("ixsalor_license", Context.MODE_PRIVATE)
        // A missing entry and an empty string both count as no license.
        return !prefs.getString("license_key", null).isNullOrEmpty()
    }

    fun isLicenseExpired(context: Context): Boolean {
        val prefs = context.getSharedPreferences("ixsalor_license", Context.MODE_PRIVATE)
        // Never validated means expired.
        val lastCheck = prefs.getString("last_check", null) ?: return true
        return try {
            // Expects the ISO yyyy-MM-dd text that saveLicense writes via LocalDate.toString();
            // any parse failure also reports expired.
            val lastDate = java.time.LocalDate.parse(lastCheck)
            val now = java.time.LocalDate.now()
            // A check made 119 days ago is still valid, while 120 days ago is expired; a stored
            // date in the future gives a negative count, so it is not expired.
            java.time.temporal.ChronoUnit.DAYS.between(lastDate, now) >= 120
        } catch (e: Exception) { true }
    }

    // ═══════════════════════════════════════════════
    // Валидация ключа на сервере
    // ═══════════════════════════════════════════════

    suspend fun validateKey(context: Context, key: String): Result<BuyerInfo> {
        return withContext(Dispatchers.IO) {
            try {
                val deviceId = getDeviceId(context)
                val url = URL("https://licensing.example/api/validate")
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json")
                conn.doOutput = true
                conn.connectTimeout = 15000
                // Each timeout is 15 seconds; a timeout throws and ends in the catch below.
                conn.readTimeout = 15000

                // The key is uppercased here and again when saved, so the case the user types in
                // does not matter.
                val body = gson(mapOf("key" to key.uppercase(), "device_id" to deviceId))
                OutputStreamWriter(conn.outputStream).use { it.write(body) }

                val responseCode = conn.responseCode
                // For a non-2xx status, the error body is read so the server's message can still
                // reach the failure result.
                val stream = if (responseCode in 200..299) conn.inputStream else conn.errorStream
                val response = BufferedReader(InputStreamReader(stream)).use { it.readText() }

                val result = gson.fromJson(response, ValidateResponse::class.java)

                // valid alone is not enough: a reply without buyer or purchased is a failure.
                if (result.valid && result.buyer != null && result.purchased != null) {
                    saveLicense(context, key.uppercase(), result.buyer, result.purchased)
                    Result.success(result.buyer)
                } else {
                    Result.failure(Exception(result.message ?: "Невалидная лицензия"))
                }
            } catch (e: Exception) {
                // Any exception, including a JSON parse error, is reported with the network-error
                // prefix.
                Result.failure(Exception("Ошибка сети: ${e.message}"))
            }
        }
    }

    private fun saveLicense(context: Context, key: String, buyer: BuyerInfo, purchased: String) {
        val prefs = context.getSharedPreferences("ixsalor_license", Context.MODE_PRIVATE)
        // All four keys go into one editor, so they are applied together.
        prefs.edit()
            .putString("license_key", key)
            .putString("buyer_info", gson.toJson(buyer))
            .putString("purchase_date", purchased)
            .putString("last_check", java.time.LocalDate.now().toString())
            .apply()
    }

    private fun getDeviceId(context: Context): String {
        return android.provider.Settings.Secure.getString(
            context.contentResolver,
            android.provider.Settings.Secure.ANDROID_ID
        )
    }

    /**
     * The name matches the gson property; a call with an argument resolves to this function.
     */
    private fun gson(obj: Any): String = gson.toJson(obj)

    data class BuyerInfo @JvmOverloads constructor(
        @SerializedName("email") val email: String = "",
        @SerializedName("nickname") val nickname: String = "",
        @SerializedName("full_name") val fullName: String = ""
    )

    /**
     * A reply without "valid" deserializes as false, so it is treated as invalid.
     */
    data class ValidateResponse @JvmOverloads constructor(
        @SerializedName("valid") val valid: Boolean = false,
        @SerializedName("buyer") val buyer: BuyerInfo? = null,
        @SerializedName("purchased") val purchased: String? = null,
        @SerializedName("message") val message: String? = null
    )
}
