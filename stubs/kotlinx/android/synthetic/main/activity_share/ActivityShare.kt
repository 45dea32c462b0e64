/*
 * Replaces the code the Kotlin Android Extensions plugin (gone from current Kotlin) generated for
 * layout activity_share: one extension property per view id, found with findViewById.
 */
@file:Suppress("ObjectPropertyName")

package kotlinx.android.synthetic.main.activity_share

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import gs.template.share.R
import gs.template.util.widget.AppActionbar

/**
 * Each read calls findViewById again. The code the plugin generated kept the views it found in a
 * cache for each activity.
 */
val Activity.act_base_action_bar: AppActionbar get() = findViewById(R.id.act_base_action_bar)
val Activity.header_layout: FrameLayout get() = findViewById(R.id.header_layout)
val Activity.share_tips_tv: TextView get() = findViewById(R.id.share_tips_tv)
val Activity.save_gallery: LinearLayout get() = findViewById(R.id.save_gallery)
val Activity.share_facebook: LinearLayout get() = findViewById(R.id.share_facebook)
val Activity.share_whatsapp: LinearLayout get() = findViewById(R.id.share_whatsapp)
val Activity.share_instagram: LinearLayout get() = findViewById(R.id.share_instagram)
val Activity.share_messenger: LinearLayout get() = findViewById(R.id.share_messenger)
val Activity.share_tiktok: LinearLayout get() = findViewById(R.id.share_tiktok)
val Activity.share_others: LinearLayout get() = findViewById(R.id.share_others)
val Activity.share_link: LinearLayout get() = findViewById(R.id.share_link)
val Activity.share_download: LinearLayout get() = findViewById(R.id.share_download)
val Activity.share_wallpaper: LinearLayout get() = findViewById(R.id.share_wallpaper)
val Activity.facebook_iv: ImageView get() = findViewById(R.id.facebook_iv)
val Activity.instagram_iv: ImageView get() = findViewById(R.id.instagram_iv)
val Activity.whatsapp_iv: ImageView get() = findViewById(R.id.whatsapp_iv)
val Activity.messenger_iv: ImageView get() = findViewById(R.id.messenger_iv)
val Activity.tiktok_iv: ImageView get() = findViewById(R.id.tiktok_iv)
