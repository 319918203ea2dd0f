/*
 * A custom action bar that inflates a toolbar with a centered title and left and right text menus.
 * It also sets the activity's status bar to dark or light icons through MIUI, Flyme or standard
 * Android flags. The light or dark color scheme comes from the light_theme XML attribute or from
 * the config overload. The setters can be called at any time after construction. config(activity,
 * backListener) applies the window flags, status bar icons, trimmed title, colors and back arrow,
 * in that order.
 */
package com.dorterel.sales.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.dorterel.sales.R

class CenterTitleActionBar : AutoPaddingLayout {
    private val TAG = "CenterTitleActionBar"
    /**
     * Picks configLightTheme over configDarkTheme in config. It is read from XML in init and
     * overwritten by the three-argument config, so later calls keep that choice.
     */
    private var lightTheme: Boolean = false
    /**
     * View already declares getRootView(), so this property's getter is renamed to avoid a
     * clashing JVM signature.
     */
    @get:JvmName("getRootView_2")
    lateinit var rootView: ViewGroup
    lateinit var menuRoot: ViewGroup
    lateinit var leftMenu: TextView
    lateinit var textTitle: TextView
    lateinit var rightMenu: TextView
    lateinit var toolbar: Toolbar

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // With attachToRoot set to true, inflate returns the root it was given, so rootView is
        // this bar itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.center_actionbar, this,
                true) as ViewGroup
        menuRoot = findViewById(R.id.menu_root)
        textTitle =findViewById(R.id.title)
        leftMenu = findViewById(R.id.left)
        rightMenu = findViewById(R.id.right)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Only a CustomToolbar gets a reference back to this bar; other toolbars are used as they
        // are.
        if(toolbar is CustomToolbar){
            (toolbar as CustomToolbar).centerTitleActionBar = this
        }
        val array = context.obtainStyledAttributes(attrs, R.styleable.CenterTitleActionBar, 0,
                0)
        // When light_theme is absent, the dark theme is used.
        lightTheme = array.getBoolean(R.styleable.CenterTitleActionBar_light_theme, false)
        // The TypedArray must be recycled once the value has been read.
        array.recycle()
    }

    /**
     * An empty name hides the text menu. Either way the toolbar's navigation icon and its listener
     * are removed, so a text menu and a navigation icon never show together from this call.
     */
    fun setLeftMenu(name: String, listener: OnClickListener) {
        if (TextUtils.isEmpty(name)) {
            leftMenu.visibility = View.GONE
        } else {
            leftMenu.text = name
            leftMenu.setOnClickListener(listener)
            leftMenu.visibility = View.VISIBLE
        }
        toolbar.navigationIcon = null
        toolbar.setNavigationOnClickListener(null)
    }

    fun setLeftMenuIcon(icon: Drawable?, listener: OnClickListener?) {
        leftMenu.text = null
        leftMenu.setOnClickListener(null)
        // INVISIBLE rather than GONE keeps the text menu's space in the layout while the
        // navigation icon replaces it.
        leftMenu.visibility = View.INVISIBLE
        toolbar.navigationIcon = icon
        toolbar.setNavigationOnClickListener(listener)
    }

    fun setRightMenu(name: String, listener: OnClickListener) {
        if (TextUtils.isEmpty(name)) {
            // An empty name only hides the text. It leaves the old click listener and the
            // toolbar's options menu as they are.
            rightMenu.visibility = View.GONE
        } else {
            rightMenu.text = name
            rightMenu.setOnClickListener(listener)
            rightMenu.visibility = View.VISIBLE
            // A non-empty name clears the toolbar's options menu, so only the text menu remains on
            // the right.
            toolbar.menu.clear()
        }
    }



    fun setTitle(resId:Int) {
        setTitle(context.getText(resId))
    }

    /**
     * A null title is logged nowhere and changes nothing. The text is written only when it is not
     * equal to the current String, so a spanned title is always written even if its characters
     * match.
     */
    fun setTitle(title: CharSequence?) {
        title?.let {
            Log.d(TAG, "setTitle: "+ title)
        }
        val currentTitle = textTitle.text.toString()
        title ?: return
        if (title != currentTitle) {
            textTitle.text = title
        }
    }


    fun getTitle(): String? {
        // Trims every character up to and including a space, so "  Orders " gives "Orders". config
        // writes this trimmed value back through setTitle.
        return textTitle.text.toString().trim { it <= ' ' }
    }

    fun showToolbar() {
        toolbar.visibility = View.VISIBLE
        menuRoot.visibility = View.VISIBLE
    }

    fun hidenToolbar() {
        toolbar.visibility = View.GONE
        menuRoot.visibility = View.GONE
    }

    /**
     * Always asks for dark status bar icons. It returns 1 if MIUI accepted the request, 2 for
     * Flyme, and 3 for the standard flag on API 23 and up. It returns 0 below KitKat, or when both
     * vendor calls fail below API 23. Case 3 replaces the whole systemUiVisibility value rather
     * than merging into it.
     */
    fun StatusBarLightMode(activity: Activity,fullScreen:Boolean): Int {
        var result = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MIUISetStatusBarLightMode(activity.window, true)) {
                result = 1
            } else if (FlymeSetStatusBarLightMode(activity.window, true)) {
                result = 2
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val option = if (fullScreen) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                activity.window.decorView.systemUiVisibility = option
                result = 3
            }
        }
        return result
    }

    /**
     * Uses reflection on hidden LayoutParams fields. It reads the static bit and the window's flag
     * word, sets or clears the bit, and assigns the attributes back so the window applies them.
     * For example, flags 0b0100 with bit 0b0001 become 0b0101 when dark. Any reflection failure
     * returns false.
     */
    fun FlymeSetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                        .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                if (dark) {
                    value = value or bit
                } else {
                    value = value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                window.attributes = lp
                result = true
            } catch (e: Exception) {

            }

        }
        return result
    }

    fun MIUISetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            val clazz = window.javaClass
            try {
                var darkModeFlag = 0
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val extraFlagField = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                // The field is static, so the object passed to getInt is ignored.
                darkModeFlag = extraFlagField.getInt(layoutParams)
                // setExtraFlags takes a value and a mask. Passing the flag as both sets it, while
                // passing 0 with the flag as mask clears only that bit.
                val setExtraFlags = clazz.getMethod("setExtraFlags", Int::class.java, Int::class.java)
                if (dark) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag)//状态栏透明且黑色字体
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag)//清除黑色字体
                }
                result = true

            } catch (e: Exception) {

            }

        }
        return result
    }

    fun config(activity: Activity?,backListener: OnClickListener?) {
        // A null activity makes the whole call a no-op, including showing the toolbar.
        if (activity == null) {
            return
        }

        val fullScreen = AutoPadding.isWindowTranslucentStatus(activity)
        // For a translucent-status window on API 23 and up, the translucent flags are swapped for
        // a transparent status bar color. The layout flags let the content keep drawing beneath
        // the status bar.
        if (fullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            val systemUi = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.decorView.systemUiVisibility = systemUi
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }

        showToolbar()
        configIcon(activity, lightTheme,fullScreen)
        setTitle(getTitle())
        if (lightTheme) {
            configLightTheme(activity,backListener,fullScreen)
        } else {
            configDarkTheme(backListener)
        }
    }

    fun config(activity: Activity?, lightTheme: Boolean,backListener: OnClickListener) {
        if (activity == null) {
            return
        }
        this.lightTheme = lightTheme
        config(activity,backListener)
    }

    /**
     * StatusBarLightMode first forces dark icons. On MIUI or Flyme the vendor call is then
     * repeated with the real light value. Finally, the standard flag is ORed in or masked out,
     * keeping the other visibility bits.
     */
    private fun configIcon(activity: Activity?, light: Boolean,fullScreen:Boolean) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null) {
            val result = StatusBarLightMode(activity,fullScreen)
            if (result == 1) {
                MIUISetStatusBarLightMode(activity.window, light)
            } else if (result == 2) {
                FlymeSetStatusBarLightMode(activity.window, light)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity?.let {
                it.window?.let { window ->
                    window.decorView ?: return
                    if (light) {
                        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }else{
                        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }
                }
            }
        }
    }

    private fun configLightTheme(activity: Activity,backListener: OnClickListener?,fullScreen: Boolean) {
        rootView.setBackgroundDrawable(null)
        // When no icon darkening is available (result 0 below API 23), the bar is painted black
        // and only the toolbar gets the light drawable. This keeps the light status icons on a
        // dark background.
        val result = StatusBarLightMode(activity,fullScreen)
        if (result == 1 || result == 2 ||Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setBackgroundResource(R.drawable.sdk_light_action_bar)
        } else {
            setBackgroundColor(Color.BLACK)
            toolbar.setBackgroundResource(R.drawable.sdk_light_action_bar)
        }
        textTitle.setTextColor(Color.BLACK)
        leftMenu.setTextColor(Color.BLACK)
        rightMenu.setTextColor(Color.BLACK)
        // Clears the text menu and its listener before the arrow icon is installed.
        setLeftMenuIcon(null,null)
        val ds = DrawableCompat.wrap(  resources.getDrawable(R.drawable.widget_ic_arrow_back))
        // 0xFFAAAAAA does not fit in an Int literal, so it is a Long and is converted to an opaque
        // gray color int.
        DrawableCompat.setTint(ds, 0xFFAAAAAA.toInt())
        setLeftMenuIcon(ds,backListener)
    }

    /**
     * The default drawable covers the bar and the toolbar is made transparent. The white back
     * arrow is used without a tint.
     */
    private fun configDarkTheme(backListener: OnClickListener?) {
        rootView.setBackgroundDrawable(null)
        setBackgroundResource(R.drawable.sdk_default_action_bar)
        toolbar.setBackgroundDrawable(null)
        textTitle.setTextColor(Color.WHITE)
        leftMenu.setTextColor(Color.WHITE)
        rightMenu.setTextColor(Color.WHITE)
        setLeftMenuIcon(null,null)
        val ds = DrawableCompat.wrap(resources.getDrawable(R.drawable.widget_ic_arrow_back1))
        setLeftMenuIcon(ds,backListener)
    }


    /**
     * 主题中是否定义了 light_theme 属性
     */
    fun isEnableCenterTitleBarInTheme(activity: Activity):Boolean {
        try {
            val tv = TypedValue()
            val theme = activity.theme
            // Returns true whenever the theme defines light_theme, whatever its boolean value. A
            // thrown exception is printed and yields false.
            return theme.resolveAttribute(R.attr.light_theme, tv, true)
        } catch (e:Exception) {
            e.printStackTrace()
        }
        return false
    }

}
