/*
 * Keeps a stack of page bundles and serves them to a ViewPager, one fragment per position, each
 * built from the class name under FRAGMENT with the bundle as its arguments. push adds a bundle
 * and scrolls to it. pop only scrolls back, and the pages above the current one are dropped in
 * onPageScrollFinish once scrolling ends. Every pager callback is also emitted on pageActions,
 * where one-shot subscriptions wait for the first scroll after a jump. push turns off swiping
 * until a scroll finishes, and the stack is saved into and restored from the pager's state bundle.
 */
package com.dorterel.sales.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.view.ViewPager.OnPageChangeListener
import android.view.KeyEvent
import com.dorterel.sales.base.Logger
import com.dorterel.sales.base.ui.FixedSpeedScroller
import com.dorterel.sales.base.ui.IPageFragment
import com.dorterel.sales.base.ui.IPagesManager
import com.dorterel.sales.widget.MainViewPager
import io.reactivex.subjects.PublishSubject
import java.util.Stack

class MainPageAdapter(private val pagesManager: IPagesManager, private val pager: MainViewPager,
                      fm: FragmentManager
) :
    FragmentStatePagerAdapter(fm), OnPageChangeListener {

    companion object {
        const val OFF_SCREEN_PAGE_LIMIT = 1
        const val TAG = "MainPageAdapter"
        const val STACKS = "stacks"
        const val FRAGMENT = "fragment"
    }

    /**
     * Index i holds the bundle of the page at pager position i. The same instances are the
     * fragments' arguments, which getItemPosition matches by identity.
     */
    private val pageStack = Stack<Bundle>()
    private val pageActions = PublishSubject.create<PageAction>()


    init {
        pager.setPageTransformer(false, MainPagesTransformer())
        pager.offscreenPageLimit = OFF_SCREEN_PAGE_LIMIT
        pager.adapter = this
        pager.addOnPageChangeListener(this)
        // Swaps ViewPager's private scroller for FixedSpeedScroller by reflection. Any failure, a
        // null activity included, is caught and the default scroller stays.
        try {
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            field[pager] = FixedSpeedScroller(pagesManager.getActivity()!!.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun saveState(): Parcelable? {
        val parcelable =  super.saveState()
        // The stack is stored only when the superclass returned a saved bundle.
        parcelable?.let {
            Logger.d(TAG, "pageStack size ${pageStack.size}")
            (it as Bundle).putParcelableArrayList(STACKS, ArrayList<Bundle>(pageStack))
        }
        return parcelable
    }

    @SuppressLint("CheckResult")
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        super.restoreState(state, loader)
        (state as Bundle?)?.let {
            val stacks = it.getParcelableArrayList<Bundle>(STACKS)
            stacks?.let {bundles ->
                pageStack.removeAllElements()
                pageStack.addAll(bundles)
                if (pageStack.size >= 1) {
                    // Restored fragments hold unparceled copies of their arguments, not the
                    // instances in the rebuilt list. So the top two entries (indices 2 and 1 for
                    // three pages) are replaced by their fragments' own arguments, or
                    // getItemPosition would report them gone. The pages manager is re-attached
                    // too, since getItem did not build these fragments.
                    for (index in 1..2) {
                        val targetIndex = pageStack.size - index
                        if (targetIndex < 0) {
                            break
                        }
                        (getPage(targetIndex) as Fragment).let {fragment ->
                            pageStack[targetIndex] = fragment.arguments
                            if (fragment is IPageFragment) {
                                fragment.setPagesManager(pagesManager)
                            }
                        }
                    }
                }
                this.notifyDataSetChanged()
                // On the first scroll callback, onPageScrollFinish trims the stack and re-enables
                // swiping.
                pageActions.filter {it.type == "onPageScrolled"}
                    .take(1)
                    .subscribe {
                        onPageScrollFinish()
                    }
            }
        }

    }

    /**
     * instantiateItem returns the pager's existing fragment for the position or builds one through
     * getItem. Outside the stack it returns null.
     */
    private fun getPage(index: Int): Any? {
        if (index < pageStack.size && index >= 0) {
            return instantiateItem(pager, index)
        }
        return null
    }

    private fun getCurrentPage(): Any? {
        return getPage(pager.currentItem)
    }

    private fun refreshFragment(index: Int) {
        val page = getPage(index)
        if (page is IPageFragment) {
            page.startRefresh()
            page.onRefresh()
        }
    }

    override fun getCount(): Int {
        return pageStack.size
    }

    override fun getItem(position: Int): Fragment? {
        Logger.d(TAG, "getItem $position")
        if (position < pageStack.size && position >= 0) {
            val clazzName = pageStack[position].getString(FRAGMENT)
            val args = pageStack[position]
            // The bundle itself becomes the fragment's arguments, which is what getItemPosition
            // looks for.
            val fragment: Fragment? =
                Fragment.instantiate(pagesManager.getActivity(), clazzName, args)
            if (fragment is IPageFragment) {
                fragment.setPagesManager(pagesManager)
            }
            return fragment
        }
        return null
    }

    /**
     * Bundle does not override equals, so indexOf finds only the same instance. A fragment whose
     * bundle was popped gets POSITION_NONE and is removed on the next notifyDataSetChanged.
     */
    override fun getItemPosition(obj: Any): Int {
        val args = (obj as Fragment).arguments
        val position = pageStack.indexOf(args)
        return if (position >= 0) {
            PagerAdapter.POSITION_UNCHANGED
        } else {
            PagerAdapter.POSITION_NONE
        }
    }

    @SuppressLint("CheckResult")
    @Synchronized
    fun push(args: Bundle, animation: Boolean = true) {
        // Swiping stays off until onPageScrollFinish.
        pager.enableTouchEvent = false
        pageStack.push(args)
        // Notifies before scrolling so the count already includes the new position.
        notifyDataSetChanged()
        // As in pop, a jump may never report SCROLL_STATE_IDLE, so its first scroll finishes it.
        if (!animation) {
            pageActions.filter { it.type == "onPageScrolled"}
                .take(1)
                .subscribe {
                    onPageScrollFinish()
                }
        }
        // indexOf returns the first match, so pushing a bundle instance already in the stack
        // scrolls to its earlier position.
        pager.setCurrentItem(pageStack.indexOf(args), animation)
    }

    @Synchronized
    fun resetStacks(bundles: Array<Bundle>, smoothScroll: Boolean = false) {
        // Empties the stack, then pushes in order so the last bundle ends on top.
        while (true) {
            if (pageStack.size > 0) {
                pageStack.pop()
            } else {
                break
            }
        }
        for (bundle in bundles) {
            pageStack.push(bundle)
        }
        notifyDataSetChanged()
        // Jumps without animation to the page below the top, so a smooth scroll to the top moves
        // just one page. Two bundles give item 0, then item 1.
        if (pageStack.size >= 2) {
            pager.setCurrentItem(pageStack.size - 2, false)
        }
        if (pageStack.size >= 1) {
            pager.setCurrentItem(pageStack.size - 1, smoothScroll);
        }
    }

    @SuppressLint("CheckResult")
    @Synchronized
    fun pop(refresh: Boolean, animation: Boolean = true) {
        val pageFragment = getCurrentPage()
        // A page returning true from handlePopAction keeps the pager where it is.
        if (pageFragment is IPageFragment && pageFragment.handlePopAction()) {
            return
        }
        var currentPosition = pager.currentItem
        // The first page has nothing below it, so the activity finishes.
        if (currentPosition <= 0) {
            pagesManager.getActivity()!!.finish()
            return
        }
        if (!animation) {
            pageActions.filter { it.type == "onPageScrolled"}
                .take(1)
                .subscribe {
                    onPageScrollFinish()
                }
        }
        // The page being left stays in the stack until onPageScrollFinish trims it.
        currentPosition--
        pager.setCurrentItem(currentPosition, animation)
        // Refreshes the page being returned to, not the one being left.
        if (refresh) {
            refreshFragment(currentPosition)
        }
    }

    /**
     * type is the listener method name, and data holds the position or scroll state where the
     * callback gives one.
     */
    data class PageAction(val type: String, val data: Any? = null)

    /**
     * Fires on every scroll frame; the one-shot subscriptions take only the first.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        pageActions.onNext(PageAction("onPageScrolled"))
    }

    override fun onPageSelected(position: Int) {
        pageActions.onNext(PageAction("onPageSelected", position))
    }

    override fun onPageScrollStateChanged(state: Int) {
        pageActions.onNext(PageAction("onPageScrollStateChanged", state))
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            onPageScrollFinish()
        }
    }

    /**
     * Trims the stack down to the current page. With three pages and item 1 after a pop, index 2
     * is popped and its fragment gets POSITION_NONE and is destroyed, then item 1 gets
     * onPageSelect. A stack that is already trimmed is left unchanged.
     */
    private fun onPageScrollFinish() {
        pager.enableTouchEvent = true
        val currentItem = pager.currentItem
        if (pageStack.size > currentItem + 1) {
            while (pageStack.size > currentItem + 1) {
                pageStack.pop();
            }
            notifyDataSetChanged()
        }
        val currentPage = getPage(currentItem)
        if (currentPage is IPageFragment) {
            currentPage.onPageSelect()
        }
    }

    /**
     * Returns false when the current page is not an IPageFragment, leaving the key to the
     * activity.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val page = getCurrentPage()
        if (page is IPageFragment) {
            return page.onKeyDown(keyCode, event)
        }
        return false
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val page = getCurrentPage()
        if (page is IPageFragment) {
            return page.onKeyUp(keyCode, event)
        }
        return false
    }

    fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        val page = getCurrentPage()
        if (page is IPageFragment) {
            return page.onKeyLongPress(keyCode, event)
        }
        return false
    }
}
