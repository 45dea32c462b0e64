/*
 * Shows the toolbar's title and subtitle in TextViews from its own inflated layout instead of the
 * built-in title views. The constructor inflates that layout, blanks the superclass title and
 * pushes the cached text fields through the overrides. Each text, color and appearance call looks
 * up the matching TextView by id each time, and does nothing when the view is absent. The getters
 * read the text back from the views, not from the cached fields.
 */
package com.ai.fly.view

import android.content.Context
import android.content.res.ColorStateList
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import gs.template.common.R

/**
 * 标题和副标题显示在自定义布局的TextView上的toolbar
 */
class AppToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : Toolbar(context, attrs, defStyleAttr) {

    var titleText: CharSequence? = null
    var subTitleText: CharSequence? = null

    init {
        // Attaches the custom title layout to this toolbar; every later lookup of toolbarTitleTv
        // or toolbarSubTitleTv depends on it.
        View.inflate(context, R.layout.app_toolbar_title, this)
        overflowIcon = resources.getDrawable(R.drawable.ic_app_menu)
        // Calls the superclass directly, bypassing the override, so the stock title view is set to
        // empty text.
        super.setTitle("")
        // Both fields are still null here, so the title view is cleared and the next line hides
        // the subtitle view.
        title = titleText
        setSubtitle(subTitleText)
    }

    override fun setTitle(resId: Int) {
        // Resolves the resource text and goes through the CharSequence overload, so the cached
        // field and the view stay in step.
        title = resources.getText(resId)
    }

    override fun setTitle(title: CharSequence?) {
        titleText = title
        findViewById<TextView>(R.id.toolbarTitleTv)?.run {
            text = title
        }
    }

    override fun getTitle(): CharSequence? {
        return findViewById<TextView>(R.id.toolbarTitleTv)?.text
    }

    override fun setTitleTextColor(color: Int) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.run {
            setTextColor(color)
        }
    }

    override fun setSubtitleTextColor(color: Int) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.run {
            setTextColor(color)
        }
    }

    override fun setSubtitle(resId: Int) {
        subtitle = resources.getText(resId)
    }

    override fun setSubtitle(subtitle: CharSequence?) {
        subTitleText = subtitle
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.run {
            // Only null hides the subtitle; an empty string leaves it visible with no text.
            visibility = if (subtitle == null) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.run {
            text = subtitle
        }
    }

    override fun getSubtitle(): CharSequence {
        // Falls back to an empty string when the view or its text is missing, which keeps the
        // non-null return type.
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.text?.also { return it }
        return ""
    }

    /**
     * This is an added overload, not an override, so it runs only when the caller passes a
     * ColorStateList.
     */
    fun setSubtitleTextColor(color: ColorStateList) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.run {
            setTextColor(color)
        }
    }

    fun setTitleTextColor(color: ColorStateList) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.run {
            setTextColor(color)
        }
    }

    override fun setSubtitleTextAppearance(context: Context?, resId: Int) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.run {
            setTextAppearance(context, resId)
        }
    }

    override fun setTitleTextAppearance(context: Context?, resId: Int) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.run {
            setTextAppearance(context, resId)
        }
    }
}
