/*
 * Places items in pages of rows by columns equal cells, each page one padded width wide, with
 * pages side by side. Scrolling moves only offsetX, clamped between 0 and the last page's start,
 * and each layout or scroll scraps all children and re-adds the cells of the pages in view.
 */
package com.dormevo.scan.move.view.horizontal

import androidx.recyclerview.widget.RecyclerView

/**
 * 横向分页布局：每页 rows 行、columns 列，格子平分一页的宽高，页与页横向排开。
 * 与 MovePagingScrollHelper 一起使用，按页翻动。
 */
class MoveHorizontalMovePageLayoutManager(private val rows: Int, private val columns: Int) :
    RecyclerView.LayoutManager() {
    private val onePageSize = rows * columns
    private var offsetX = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally(): Boolean = true

    private fun pageWidth() = width - paddingLeft - paddingRight

    private fun pageHeight() = height - paddingTop - paddingBottom

    /**
     * Rounds up: 10 items at 8 per page gives 17 / 8 = 2 pages.
     */
    fun getTotalPageCount(): Int = (itemCount + onePageSize - 1) / onePageSize

    private fun maxOffset() = maxOf(0, (getTotalPageCount() - 1) * pageWidth())

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (state.isPreLayout) return
        // Re-clamped because the item count or size may have shrunk since the last scroll.
        offsetX = offsetX.coerceIn(0, maxOffset())
        fill(recycler)
    }

    /**
     * 只摆放与当前可见区域相交的页（最多两页）上的格子
     */
    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        val w = pageWidth()
        val h = pageHeight()
        if (itemCount == 0 || w <= 0 || h <= 0) return
        // Integer division leaves any remainder pixels blank at the right and bottom.
        val itemWidth = w / columns
        val itemHeight = h / rows
        val first = offsetX / w * onePageSize
        // With a page width of 1000, offsetX 1500 and 8 per page, items 8 to 23 on pages 1 and 2
        // are placed.
        val end = minOf(itemCount, ((offsetX + w - 1) / w + 1) * onePageSize)
        for (i in first until end) {
            val page = i / onePageSize
            val index = i % onePageSize
            // Item 10 there sits on page 1 at cell 2; with 4 columns of 250 px, left = 1000 + 500
            // - 1500 = 0.
            val left = paddingLeft + page * w + index % columns * itemWidth - offsetX
            val top = paddingTop + index / columns * itemHeight
            val view = recycler.getViewForPosition(i)
            addView(view)
            view.layoutParams.width = itemWidth
            view.layoutParams.height = itemHeight
            measureChildWithMargins(view, 0, 0)
            layoutDecorated(view, left, top, left + itemWidth, top + itemHeight)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val newOffset = (offsetX + dx).coerceIn(0, maxOffset())
        val consumed = newOffset - offsetX
        offsetX = newOffset
        fill(recycler)
        // Returning the clamped distance lets RecyclerView see the edge and stop scrolling.
        return consumed
    }

    override fun scrollToPosition(position: Int) {
        offsetX = position / onePageSize * pageWidth()
        requestLayout()
    }

    override fun computeHorizontalScrollOffset(state: RecyclerView.State): Int = offsetX

    override fun computeHorizontalScrollRange(state: RecyclerView.State): Int = getTotalPageCount() * pageWidth()

    override fun computeHorizontalScrollExtent(state: RecyclerView.State): Int = pageWidth()
}
