// Stand-in for eva-icons (br.com.devsrsouza.compose.icons:eva-icons), used because the library is not
// available here. Written only from how this app calls it (EvaIcons.Fill.Close); the icons come from
// androidx.compose.material:material-icons.
package compose.icons.evaicons.fill

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.graphics.vector.ImageVector
import compose.icons.evaicons.FillIcons

/** A filled "close" (x) icon: Material's filled Close. */
val FillIcons.Close: ImageVector
    get() = Icons.Filled.Close
