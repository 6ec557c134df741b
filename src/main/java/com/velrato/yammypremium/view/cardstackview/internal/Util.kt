/*
 * Converts dp to pixels and turns a drag from an origin to a touch point into a distant target
 * point. getRadian gives the angle to the horizontal, getQuadrant picks the side of the origin,
 * and getTargetPoint combines the two into a full-circle angle.
 */
package com.velrato.yammypremium.view.cardstackview.internal

import android.content.Context
import android.graphics.Point
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin

class Util {
    companion object {
        fun toPx(context: Context, dp: Float): Float {
            val metrics = context.resources.displayMetrics
            // Adding 0.5 makes a later Int truncation round, e.g. 10dp at density 2.0 gives 20.5.
            return dp * metrics.density + 0.5f
        }

        fun getTargetPoint(originX: Float, originY: Float, touchX: Float, touchY: Float): Point {
            val radian = getRadian(originX, originY, touchX, touchY)
            val quadrant = getQuadrant(originX, originY, touchX, touchY)

            // Turns the 0–90° angle into a full-circle one, e.g. TopLeft at 30° gives 150°, so the
            // target is about (-1732, 1000).
            val radians = if (quadrant == Quadrant.TopLeft) {
                Math.toRadians(180 - Math.toDegrees(radian))
            } else if (quadrant == Quadrant.BottomLeft) {
                Math.toRadians(180 + Math.toDegrees(radian))
            } else if (quadrant == Quadrant.BottomRight) {
                Math.toRadians(360 - Math.toDegrees(radian))
            } else {
                Math.toRadians(Math.toDegrees(radian))
            }

            // Places the target 2000 px from the origin.
            val magnitude = 2000.0
            val targetX = magnitude * cos(radians)
            val targetY = magnitude * sin(radians)

            return Point(targetX.toInt(), targetY.toInt())

        }

        fun getQuadrant(originX: Float, originY: Float, touchX: Float, touchY: Float): Quadrant {
            // Ties fall to the else branches, so a touch straight above or on the origin counts as
            // TopLeft.
            return if (touchX > originX) {
                if (touchY > originY) {
                    Quadrant.BottomRight
                } else {
                    Quadrant.TopRight
                }
            } else {
                if (touchY > originY) {
                    Quadrant.BottomLeft
                } else {
                    Quadrant.TopLeft
                }
            }
        }

        fun getRadian(originX: Float, originY: Float, touchX: Float, touchY: Float): Double {
            val dx = originX - touchX
            val dy = originY - touchY
            // If dx is zero the ratio is Infinity and atan gives π/2, or NaN if dy is also zero.
            return atan((abs(dy) / abs(dx)).toDouble())
        }
    }

}
