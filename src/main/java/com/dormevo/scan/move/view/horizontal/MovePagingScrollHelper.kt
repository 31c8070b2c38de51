/*
 * Makes a horizontal RecyclerView move a whole page at a time, where a page is the view's visible
 * scroll extent. A drag records the offset it started from, and a fling then moves one page from
 * that start in the fling's direction. When scrolling stops, the offset is rounded to the nearest
 * page and smooth-scrolled there if it is off it; only a stop that lands exactly on a page other
 * than the last one reported is passed to the listener. Call setUpRecycleView first, then
 * updateLayoutManger once the view has its LayoutManager; until then, flings are not handled here.
 */
package com.dormevo.scan.move.view.horizontal

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * 让横向的 RecyclerView 按整页翻动：松手后停在最近的一页，快速滑动翻到前一页或后一页，
 * 停下时回调当前页码。
 */
class MovePagingScrollHelper {
    private var mRecyclerView: RecyclerView? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    private var mOnPageChangeListener: onPageChangeListener? = null
    private var startOffset = 0
    private var currentPage = 0

    interface onPageChangeListener {
        fun onPageChange(index: Int)
    }

    fun setOnPageChangeListener(listener: onPageChangeListener) {
        mOnPageChangeListener = listener
    }

    fun setUpRecycleView(recyclerView: RecyclerView) {
        mRecyclerView = recyclerView
        recyclerView.onFlingListener = object : RecyclerView.OnFlingListener() {
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                // Returning false leaves the fling to RecyclerView's own handling, as it does
                // while no LayoutManager has been read or the page width is zero.
                if (mLayoutManager?.canScrollHorizontally() != true || pageWidth() <= 0) return false
                // Integer division rounds down. With pages 1080 wide and a drag begun at offset
                // 1700, the start page is 1, so a positive velocity goes to page 2.
                val startPage = startOffset / pageWidth()
                scrollToPosition(if (velocityX > 0) startPage + 1 else if (velocityX < 0) startPage - 1 else startPage)
                return true
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) startOffset = recyclerView.computeHorizontalScrollOffset()
                if (newState != RecyclerView.SCROLL_STATE_IDLE || pageWidth() <= 0) return
                val offset = recyclerView.computeHorizontalScrollOffset()
                // At width 1080 and offset 1700, 1.57 rounds to page 2, which is off by 460, so
                // the view scrolls 460 further and a later idle reports page 2.
                val page = (offset.toFloat() / pageWidth()).roundToInt()
                if (offset != page * pageWidth()) {
                    scrollToPosition(page)
                } else if (page != currentPage) {
                    currentPage = page
                    mOnPageChangeListener?.onPageChange(page)
                }
            }
        })
    }

    /**
     * 重新读取 RecyclerView 当前的 LayoutManager，换过 LayoutManager 后调用
     */
    fun updateLayoutManger() {
        mLayoutManager = mRecyclerView?.layoutManager
        currentPage = 0
    }

    private fun pageWidth(): Int = mRecyclerView?.computeHorizontalScrollExtent() ?: 0

    fun getPageCount(): Int {
        val width = pageWidth()
        if (width <= 0) return 0
        // The range is rounded up to whole pages: a range of 3300 at width 1080 gives (3300 +
        // 1079) / 1080 = 4.
        return (mRecyclerView!!.computeHorizontalScrollRange() + width - 1) / width
    }

    /**
     * 平滑翻到第 index 页
     */
    fun scrollToPosition(index: Int) {
        val recyclerView = mRecyclerView ?: return
        recyclerView.smoothScrollBy(index * pageWidth() - recyclerView.computeHorizontalScrollOffset(), 0)
    }
}
