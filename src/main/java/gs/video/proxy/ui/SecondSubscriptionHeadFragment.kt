/*
 * Supplies the subscription head for later opens as a horizontal RecyclerView built in code, with
 * no layout file.
 */
package gs.video.proxy.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import gs.video.proxy.R

/**
 * The head of the subscription page on later opens: an endless row of header images.
 */
class SecondSubscriptionHeadFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = InfiniteImageAdapter()
        list.adapter = adapter
        // The single header drawable id is the adapter's only item.
        adapter.setNewData(mutableListOf<Any>(R.drawable.billing_head_image))
        return list
    }
}
