/*
 * Sizes and spaces the chart pages so that the neighbouring pages show at the edges. Every item
 * gets a 16-pixel offset on all four sides. The width is the parent width minus 5 × 16 and 4 × 16;
 * for example, a parent 1080 wide gives 1080 − 80 − 64 = 936. A list with a single item is widened
 * to the parent width minus 5 × 16, which is 1000.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ChartRecyclerItemDecoration: RecyclerView.ItemDecoration() {
    private val horizontalMargin = 16
    private val adjacentVisibleSize = 16

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The position is the adapter position, and comparing it with the item count marks the
        // first and last pages.
        val itemPosition = parent.getChildAdapterPosition(view)
        val itemCount = state.itemCount
        val isFirstItem = itemPosition == 0
        val isLastItem = itemPosition == itemCount - 1
        val parentWidth = parent.width
        val normalItemWidth = parentWidth - adjacentVisibleSize * 5 - horizontalMargin * 4
        var widthPx = normalItemWidth
        if (isFirstItem || isLastItem) {
            widthPx = parentWidth - adjacentVisibleSize * 5 - horizontalMargin * 4
        }
        if (isFirstItem && isLastItem) {
            widthPx = parentWidth - horizontalMargin * 5
        }
        // Setting the height on the view's layout params makes each page fill the RecyclerView's
        // height.
        view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        val param = view.layoutParams
        param.height = ViewGroup.LayoutParams.MATCH_PARENT
        // The width is written straight into the layout params, so it takes effect when the item
        // is measured.
        param.width = widthPx

        outRect.left = horizontalMargin
        outRect.right = horizontalMargin
        outRect.top = horizontalMargin
        outRect.bottom = horizontalMargin
    }
}
