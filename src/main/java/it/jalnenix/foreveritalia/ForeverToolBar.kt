package it.jalnenix.foreveritalia

import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.forever_toolbar.view.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class ForeverToolBar : FrameLayout {

    private var m_listener: OnClickListener? = null

    // The hosting activity, also when the view was inflated with a wrapper of it (e.g. a themed context).
    private val activity: AppCompatActivity?
        get() = generateSequence(context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is AppCompatActivity } as AppCompatActivity?

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.forever_toolbar, this)
        imageButton.onClick {
            // The listener is read at click time, so it may be set after construction; while it is
            // null, clicks do nothing.
            m_listener?.onClick(this@ForeverToolBar)
        }

        activity?.let{
            // The menu is inflated only when the view sits in an AppCompatActivity. setMode looks up
            // its items in this menu, so it relies on that inflation having happened.
            it.menuInflater?.inflate(R.menu.home_menu, amenu.menu)
        }

        // All three actions start hidden; callers enable them per screen.
        setMode(false,false,false)

        // Menu item clicks are forwarded to the hosting activity
        amenu.setOnMenuItemClickListener { menuItem -> activity?.onOptionsItemSelected(menuItem) ?: false }
    }

    fun setMode(search : Boolean, filter : Boolean, share : Boolean) {
        amenu.menu.findItem(R.id.menu_share).isVisible = share
        amenu.menu.findItem(R.id.app_filter).isVisible = filter
        amenu.menu.findItem(R.id.app_bar_search).isVisible = search
    }

    fun setNavigationIcon(drw : Drawable) {
        imageButton.setImageDrawable(drw)
    }

    fun setNavigationOnClickListener(listener: OnClickListener?) {
        m_listener = listener
    }

    fun setTitle(text : String ) {
        txtTitolo.text = text
    }

    fun setSubtitle(text : String) {
        txtSottoTitolo.text = text
    }

    fun getTitle() : String {
        return txtTitolo.text.toString()
    }

    fun getSubtitle() : String {
        return txtSottoTitolo.text.toString()
    }

    // Callers also use these as properties (toolbar.title = ...).
    var title: String
        @JvmName("titleProperty") get() = getTitle()
        @JvmName("titlePropertySet") set(text) = setTitle(text)
    var subtitle: String
        @JvmName("subtitleProperty") get() = getSubtitle()
        @JvmName("subtitlePropertySet") set(text) = setSubtitle(text)
    var navigationIcon: Drawable
        get() = imageButton.drawable
        @JvmName("navigationIconPropertySet") set(drw) = setNavigationIcon(drw)
}
