package net.selvobex.lk.vena.reword.sub_page

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(private val fm: Fragment) : FragmentStateAdapter(fm) {

    private val mLs = mutableListOf<Fragment>()

    /**
     * Removes the old fragments from the host's child manager at once, before the list is
     * replaced.
     */
    private fun removeAllFragments() {
        if (mLs.isEmpty()) return
        mLs.forEach {
            removeFragmentInternal(it)
        }

        mLs.clear()
    }

    private fun removeFragmentInternal(fragment: Fragment) {
        val tr = fm.childFragmentManager.beginTransaction()
        tr.remove(fragment).commitNow()
    }

    fun addAll(ls: Collection<Fragment>) {
        removeAllFragments()
        mLs.addAll(ls)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mLs.size

    /**
     * Ids follow the fragment instances, so a page list handed over by a later addAll gets its
     * own fragments instead of the removed ones kept under the same positions.
     */
    override fun getItemId(position: Int): Long = mLs[position].hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = mLs.any { it.hashCode().toLong() == itemId }

    /**
     * Returns the stored instance instead of creating a new one.
     */
    override fun createFragment(position: Int): Fragment = mLs[position]

}
