// Stand-in for compose-markdown (com.github.jeziellago:compose-markdown), used because the library is
// not available here. Written only from how this app calls it: commonmark turns the markdown into
// HTML and Compose's AnnotatedString.fromHtml styles it for a material3 Text.
package dev.jeziellago.compose.markdowntext

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextDecoration
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Image
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.Text as TextNode
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

/**
 * Shows markdown as styled text: emphasis, headings, lists, code and links. Links, including bare
 * web addresses (http(s)://..., www....) and e-mail addresses, are underlined in the theme's primary
 * colour and open through the platform's URI handler when tapped.
 */
@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
) {
    val linkColor = MaterialTheme.colorScheme.primary
    val text =
        remember(markdown, linkColor) {
            markdownToAnnotatedString(markdown, linkColor)
        }
    Text(text = text, modifier = modifier, style = style)
}

private val parser: Parser = Parser.builder().postProcessor { node -> node.also { it.accept(BareLinkVisitor) } }.build()
private val htmlRenderer: HtmlRenderer = HtmlRenderer.builder().build()

private fun markdownToAnnotatedString(markdown: String, linkColor: Color): AnnotatedString {
    val html = htmlRenderer.render(parser.parse(markdown))
    val styled =
        AnnotatedString.fromHtml(
            html,
            linkStyles =
                TextLinkStyles(
                    style = SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline),
                ),
        )
    // Paragraph ends leave trailing line breaks; drop them so the text has no empty last line.
    val end = styled.text.trimEnd().length
    return if (end == styled.length) styled else styled.subSequence(0, end)
}

/** Web addresses with a scheme or "www.", and e-mail addresses, found in plain text. */
private val BARE_LINK =
    Regex(
        """(?i)\b(?:https?://|www\.)[^\s<>"]+|\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\.[A-Z]{2,}\b""",
    )

/** Characters that end a sentence rather than the address they follow. */
private const val TRAILING_PUNCTUATION = ".,;:!?'\")]}"

/** Turns bare addresses in text (not already inside a link) into link nodes. */
private object BareLinkVisitor : AbstractVisitor() {
    override fun visit(link: Link) {
        // Already a link: leave its text alone.
    }

    override fun visit(image: Image) {
        // Alt text is not shown as text: leave it alone.
    }

    override fun visit(text: TextNode) {
        val literal = text.literal
        var last = 0
        var changed = false
        for (match in BARE_LINK.findAll(literal)) {
            val address = match.value.trimEnd { it in TRAILING_PUNCTUATION }
            if (address.isEmpty()) continue
            val start = match.range.first
            if (start > last) text.insertBefore(TextNode(literal.substring(last, start)))
            val destination =
                when {
                    address.contains("://") -> address
                    address.startsWith("www.", ignoreCase = true) -> "https://$address"
                    else -> "mailto:$address"
                }
            text.insertBefore(Link(destination, null).apply { appendChild(TextNode(address)) })
            last = start + address.length
            changed = true
        }
        if (!changed) return
        if (last < literal.length) text.insertBefore(TextNode(literal.substring(last)))
        text.unlink()
    }
}
