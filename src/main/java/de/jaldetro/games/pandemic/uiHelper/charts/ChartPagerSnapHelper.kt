/*
 * Snaps a horizontally scrolling RecyclerView so that the child whose center is nearest the
 * container's center comes to rest centered. findSnapView picks that child, and
 * calculateDistanceToFinalSnap gives the horizontal scroll needed to center it. Both measure
 * through the same cached OrientationHelper, which is rebuilt when the layout manager changes. The
 * container center is taken inside the padding when clipToPadding is set, and as half the end edge
 * otherwise.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class ChartPagerSnapHelper : PagerSnapHelper() {
    private var mHorizontalHelper: OrientationHelper? = null

    /**
     * Only the x distance is filled in, and y stays 0, so snapping never scrolls vertically.
     */
    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)
        val horizontalHelper = getHorizontalHelper(layoutManager)
        out[0] = distanceToCenter(layoutManager, targetView, horizontalHelper)
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        // A layout manager that cannot scroll horizontally gets no snap target.
        if (layoutManager!!.canScrollHorizontally()) {
            val horizontalHelper = getHorizontalHelper(layoutManager)
            return findCenterView(layoutManager, horizontalHelper)
        }
        return null
    }

    /**
     * For example, a child that starts at 100 and is 200 wide has its center at 200; with no
     * padding and a total space of 1000, the container center is 500, so the result is -300, a
     * scroll of 300 toward the start.
     */
    private fun distanceToCenter(layoutManager: RecyclerView.LayoutManager, targetView: View, helper: OrientationHelper): Int {
        val childCenter = helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) / 2
        val containerCenter: Int = if (layoutManager.clipToPadding) {
            helper.startAfterPadding + helper.totalSpace / 2
        } else {
            helper.end / 2
        }
        return childCenter - containerCenter
    }

    /**
     * Reuses the helper while the layout manager is the same instance, and replaces it when
     * another one is passed.
     */
    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return if (mHorizontalHelper != null) {
            if (mHorizontalHelper!!.layoutManager !== layoutManager) {
                mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager)
            }
            mHorizontalHelper!!
        } else {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager)
            mHorizontalHelper!!
        }
    }

    /**
     * Returns null when no children are laid out.
     */
    private fun findCenterView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {
        val childCount = layoutManager.childCount
        if (childCount == 0) {
            return null
        }
        var closestChild: View? = null
        val center: Int = if (layoutManager.clipToPadding) {
            helper.startAfterPadding + helper.totalSpace / 2
        } else {
            helper.end / 2
        }
        var absClosest = Int.MAX_VALUE
        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            val childCenter = (helper.getDecoratedStart(child)
                    + helper.getDecoratedMeasurement(child) / 2)
            val absDistance = Math.abs(childCenter - center)
            // The strict comparison means that, on a tie, the earlier child wins.
            if (absDistance < absClosest) {
                absClosest = absDistance
                closestChild = child
            }
        }
        return closestChild
    }
}
