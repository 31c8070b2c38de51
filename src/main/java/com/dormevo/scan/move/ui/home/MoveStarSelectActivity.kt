/*
 * Shows the entries of MoveStarTools.list in a three-column vertical grid and lets the user pick
 * one. A tap stores the choice in MoveMmkvUtil under "star_position" and closes the screen.
 * Nothing is returned through an Intent, so the choice leaves this screen only through that stored
 * value.
 */
package com.dormevo.scan.move.ui.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

import com.dormevo.scan.move.R
import com.dormevo.scan.move.adapter.MoveStarSelectAdapter
import com.dormevo.scan.move.bean.MoveStarBean
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveStarTools
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MoveStarSelectActivity : MoveBaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        val topTitle = findViewById<RelativeLayout>(R.id.rl_top)

        MoveStatusBarUtil.setPaddingSmart(this,topTitle)
        MoveStatusBarUtil.darkMode(this,true)

        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { finish() }

        val mAdapter: BaseQuickAdapter<MoveStarBean, BaseViewHolder> = MoveStarSelectAdapter()
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The stored value is one-based, so tapping the first cell, position 0, saves 1.
                MoveMmkvUtil.set("star_position",position+1)
                // Rebinds the visible cells just before the screen closes.
                adapter.notifyDataSetChanged()
                finish()
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // With three columns, positions 0 to 2 fill the first row.
        recyclerView.layoutManager = GridLayoutManager(this,3, RecyclerView.VERTICAL,false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter.setNewInstance(MoveStarTools.list)
    }

    override fun initData() {

    }

    override fun setLayoutId(): Int {
        return R.layout.hc_activity_star_select
    }
}
