/*
 * The traveller's own profile on this phone: the name followers see, the avatar style, an optional
 * photo in the app's files, and up to three emergency contacts. Every change bumps revision, so
 * avatars on screen re-read it.
 */
package com.pellevio.app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.InputStream

object Profile {
    enum class AvatarStyle { MALE, FEMALE, NEUTRAL }

    /** An emergency contact. */
    data class Contact(val name: String, val phone: String)

    private const val PREFS = "koode_profile"
    private const val PHOTO = "profile_photo.jpg"

    private val _revision = MutableStateFlow(0L)
    val revision: StateFlow<Long> = _revision

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private fun changed() { _revision.value++ }

    fun name(ctx: Context): String? = prefs(ctx).getString("name", null)

    fun avatarStyle(ctx: Context): AvatarStyle =
        AvatarStyle.entries.firstOrNull { it.name == prefs(ctx).getString("avatarStyle", null) } ?: AvatarStyle.NEUTRAL

    fun save(ctx: Context, name: String, style: AvatarStyle) {
        prefs(ctx).edit().putString("name", name.trim().ifEmpty { null }).putString("avatarStyle", style.name).commit()
        changed()
    }

    fun photoPath(ctx: Context): String? = File(ctx.filesDir, PHOTO).takeIf { it.exists() }?.path

    /** Copies the picked picture into the app's files. */
    fun savePhoto(ctx: Context, input: InputStream) {
        input.use { src -> File(ctx.filesDir, PHOTO).outputStream().use { src.copyTo(it) } }
        changed()
    }

    fun removePhoto(ctx: Context) {
        File(ctx.filesDir, PHOTO).delete()
        changed()
    }

    /** Decodes the photo scaled down to about [px] pixels on its short side; null if unreadable. */
    fun decodePhoto(path: String, px: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val short = minOf(bounds.outWidth, bounds.outHeight)
        if (short <= 0) return null
        var sample = 1
        while (short / (sample * 2) >= px) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /** The three contact slots; an empty slot is null. */
    fun contacts(ctx: Context): List<Contact?> {
        val array = JSONArray(prefs(ctx).getString("contacts", null) ?: "[]")
        return List(3) { i ->
            array.optJSONObject(i)?.let { Contact(it.optString("name"), it.optString("phone")) }
        }
    }

    fun saveContacts(ctx: Context, contacts: List<Contact?>) {
        val array = JSONArray()
        contacts.forEach { c -> array.put(c?.let { JSONObject().put("name", it.name).put("phone", it.phone) } ?: JSONObject.NULL) }
        prefs(ctx).edit().putString("contacts", array.toString()).commit()
        changed()
    }

    /** Forgets the whole profile, photo included. */
    fun clear(ctx: Context) {
        prefs(ctx).edit().clear().commit()
        File(ctx.filesDir, PHOTO).delete()
        changed()
    }
}
