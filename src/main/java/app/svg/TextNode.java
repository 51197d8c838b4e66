package app.svg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TextNode implements SvgNode
{
    public final Document document;

    public float x = 0;
    public float y = 0;
    public float textLength = 0;

    public String text = "";

    public TextNode(Document document, float x, float y, float textLength, String text)
    {
        this.x = x;
        this.y = y;
        this.textLength = textLength;
        this.text = text;
        this.document = document;
    }

    /**
     * Text is escaped to numeric references before it goes into the text node. The DOM serializer
     * escapes the "&", and SvgDocument.toSvgString undoes that.
     */
    @Override
    public Element[] toElements()
    {
        Element textNode = document.createElementNS("http://www.w3.org/2000/svg", "text");
        textNode.setAttribute("x", String.valueOf(x));
        textNode.setAttribute("y", String.valueOf(y));
        textNode.setAttribute("textLength", String.valueOf(textLength));

        textNode.appendChild(document.createTextNode(escapeXml(text)));
        return new Element[] {textNode};
    }

    /**
     * Escape characters for text appearing in XML markup.
     */
    public String escapeXml(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            // A space is encoded as well, as "&#32;". For example, "é" becomes "&#233;".
            char c = s.charAt(i);
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c);

            // encode non-ASCII and markup-sensitive characters as numeric references
            if (block != Character.UnicodeBlock.BASIC_LATIN || " &<>'\"".indexOf(c) >= 0)
            {
                // The full code point is taken so a surrogate pair becomes one reference, for
                // example an emoji as "&#128512;". The next line then skips its low half.
                int codePoint = s.codePointAt(i);
                i += Character.charCount(codePoint) - 1; //skip the second half of a surrogate pair
                sb.append("&#").append(codePoint).append(";");
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
