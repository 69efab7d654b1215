/*
 * Tints a Lottie animation view in one colour; views that are null or not Lottie are ignored.
 */
package com.selrodor.live.utils

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.annotation.ColorInt
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback

/**
 * Paints every layer of a Lottie animation in one colour.
 */
object CueAnimationTinter {

    @JvmStatic
    fun tint(view: View?, @ColorInt color: Int) {
        if (view !is LottieAnimationView) return
        // SRC_ATOP keeps each layer's alpha and replaces only its colour.
        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        // The "**" key path matches every layer at any depth.
        view.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER, LottieValueCallback(filter))
    }
}
