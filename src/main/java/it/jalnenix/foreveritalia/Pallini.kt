/*
 * Draws a horizontal row of equally spaced circles, one filled and the rest outlined, all in one
 * color taken from the colorePallini attribute or white. Both constructors go through init, which
 * sets four dots with index 1 filled and builds the two paints. setNumpallini and setAttivo then
 * change the dot count and the filled index and trigger a redraw.
 */
package it.jalnenix.foreveritalia

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class Pallini : View {
    private lateinit var color_inattivo: Paint
    private lateinit var color_attivo: Paint
    private var attivo: Int = 0
    private var numpallini: Int = 0

    private fun init(col: Int){
        numpallini = 4
        attivo = 1
        color_inattivo = Paint()
        color_inattivo.color = col
        color_inattivo.style = Paint.Style.STROKE
        color_inattivo.strokeWidth = 1.5f

        color_attivo = Paint()
        color_attivo.style = Paint.Style.FILL_AND_STROKE
        color_attivo.color = col
        color_attivo.strokeWidth = 1.5f
    }

    constructor(context: Context?) : super(context) {
        init(Color.WHITE)
    }

    fun setNumpallini(n: Int){
        numpallini = n
        invalidate()
        requestLayout()
    }

    fun setAttivo(a: Int){
        // Clamped to 0..numpallini inclusive; a value equal to numpallini matches no index in
        // onDraw, so no dot is filled.
        attivo = Math.min(Math.max(0, a), numpallini)
        invalidate()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val a = context.theme.obtainStyledAttributes(
            attrs, R.styleable.Pallini, 0, 0)

        var col = Color.WHITE
        try {
            // Without the attribute, the dots are white.
            col = a.getColor(R.styleable.Pallini_colorePallini, Color.WHITE)
        }
        finally {
            a.recycle()
        }
        init(col)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Each dot gets a square cell as tall as the height spec, so a height of 50 with 4 dots
        // gives a width of 200; the width spec is ignored.
        val desiredWidth = numpallini * desiredHeight

        setMeasuredDimension(desiredWidth, desiredHeight)

    }

    override fun onDraw(canvas: Canvas) {
        if(numpallini==0) return
        // Integer cell width: a width of 400 with 4 dots gives cells of 100, centers at 50, 150,
        // 250 and 350, and a radius of 25.
        val l = width / numpallini
        for(i in 0 until numpallini){
            val fl = l.toFloat()
            val x = (0 + fl*i) + fl/2
            val y = 0f + height.toFloat()/2
            if(i==attivo){
                canvas.drawCircle(x, y, fl/4, color_attivo)
            }
            else {
                canvas.drawCircle(x, y, fl/4, color_inattivo)
            }

        }
    }
}
