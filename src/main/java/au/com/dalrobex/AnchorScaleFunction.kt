/*
 * Returns 35 percent of the given float, so 200f becomes 70f.
 */
package au.com.dalrobex

internal object AnchorScaleFunction : (Float) -> Float {
    override fun invoke(value: Float): Float {
        return value * 0.35f
    }
}
