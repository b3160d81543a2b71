// Stand-in for eva-icons (br.com.devsrsouza.compose.icons:eva-icons), used because the library is not
// available here. Written only from how this app calls it (EvaIcons.Fill.Close); the icons come from
// androidx.compose.material:material-icons.
package compose.icons.evaicons

import compose.icons.EvaIcons

/** The filled style of the Eva icon set; its icons are extension properties. */
object FillIcons

val EvaIcons.Fill: FillIcons
    get() = FillIcons
