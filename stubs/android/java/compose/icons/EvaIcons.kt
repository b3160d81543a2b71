// Stand-in for eva-icons (br.com.devsrsouza.compose.icons:eva-icons), used because the library is not
// available here. Written only from how this app calls it (EvaIcons.Fill.Close); the icons come from
// androidx.compose.material:material-icons.
package compose.icons

/** The Eva icon set; its styles are extension properties (see compose.icons.evaicons.Fill). */
object EvaIcons
