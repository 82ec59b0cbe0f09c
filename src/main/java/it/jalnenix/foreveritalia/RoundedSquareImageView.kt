package it.jalnenix.foreveritalia

import android.content.Context
import android.util.AttributeSet
import com.makeramen.roundedimageview.RoundedImageView

/**
 * Classe imageview che trasforma l'immagine in un rettangolo arrotondato quadrato
 * usa questi attributi xml (ciascuno con la sua freccina):
 *
 * ╕
 * │riv_corner_radius
 * │riv_corner_radius_top_left
 * │riv_corner_radius_top_right
 * │riv_corner_radius_bottom_right
 * │riv_corner_radius_bottom_left
 * ╛
 *
 * es: app:riv_corner_radius="12dip" --> creo rettangolo arrotondato con angoli leggermente curvi
 */
class RoundedSquareImageView: RoundedImageView {
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)


    /**
     * Both dimensions take the height spec, so the width follows the height whatever width the
     * parent allows.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Set a square layout.
        setMeasuredDimension(heightMeasureSpec, heightMeasureSpec)
    }
}
