/*
 * Wraps a DOM document whose root is an svg element sized by a viewBox, and serializes it to a
 * string. Nodes become DOM elements through SvgNode.toElements and are appended to the root in
 * call order, so later nodes paint over earlier ones. The static helpers turn Android colours and
 * matrices into SVG attribute text.
 */
package app.svg;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SvgDocument
{
    public Document document;
    public Element root;

    public SvgDocument(RectF size)
    {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

        try
        {
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            // If the parser setup fails, the exception is printed and document and root stay null.
            document = builder.newDocument();
            //Root Element
            root = document.createElement("svg");
            root.setAttribute("version", "1.2");
            root.setAttribute("baseProfile", "tiny");
            root.setAttribute("xmlns", "http://www.w3.org/2000/svg");
            root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xlink", "http://www.w3.org/1999/xlink");
            root.setAttribute("viewBox", viewBoxString(size));

            document.appendChild(root);
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
    }

    public static void appendAll(Element parent, SvgNode node)
    {
        Element[] elements = node.toElements();
        for (int i = 0; i < elements.length; i++)
        {
            parent.appendChild(elements[i]);
        }
    }

    public static String toHexColor(int i)
    {
        // Masking with 0xFFFFFF drops the alpha byte: 0xFF102030 gives "#102030" and Color.WHITE
        // gives "#FFFFFF".
        return String.format("#%06X", (0xFFFFFF & i));
    }

    public static String matrixToString(Matrix matrix)
    {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reads the nine values and then resets the given matrix to identity, so serializing a
        // Matrix changes the caller's object.
        matrix.reset();

        return formatMatrix(values);
    }

    public static String formatMatrix(float[] matrix)
    {
            /*
            values[MSKEW_X] / matrix[1],   values[MSCALE_X] / matrix[0],   values[MTRANS_X] / matrix[2],
            values[MSKEW_Y] / matrix[3],   values[MSCALE_Y] / matrix[4],   values[MTRANS_Y] / matrix[5],
            values[MPERSP_0] / matrix[6],  values[MPERSP_1] / matrix[7],   values[MPERSP_2] / matrix[8]
            */
        return String.format("matrix(%s %s %s %s %s %s)", matrix[0], matrix[3], matrix[1], matrix[4], matrix[2], matrix[5]);
    }

    public static String viewBoxString(RectF size)
    {
        // The last two numbers are right and bottom, which equal width and height only for a rect
        // at the origin; (0, 0, 3060, 1100) gives "0.0 0.0 3060.0 1100.0".
        return String.format("%s %s %s %s", size.left, size.top, size.right, size.bottom);
    }

    public void append(SvgNode node)
    {
        appendAll(root, node);
    }

    public Document getDocument()
    {
        return document;
    }

    public final DOMSource toDomSource(Document document)
    {
        DOMSource source = null;
        try
        {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();

            Properties props = new Properties();

            props.setProperty(OutputKeys.INDENT, "yes");
            props.setProperty(OutputKeys.METHOD, "xml");
            props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            props.setProperty(OutputKeys.VERSION, "1.0");
            props.setProperty(OutputKeys.ENCODING, "UTF-8");

            t.setOutputProperties(props);

            // The returned source wraps the root element; it is null if the transformer cannot be
            // configured.
            source = new DOMSource(document.getDocumentElement());
        }
        catch (TransformerConfigurationException e)
        {
            e.printStackTrace();
        }

        return source;
    }

    public String toSvgString()
    {
        // Stays empty if either transformer step fails; the error is only printed.
        String output = "";
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            //transform document to string
            StreamResult result = new StreamResult(buffer);

            transformer.transform(toDomSource(document), result);

            output = buffer.toString();
            // TextNode writes numeric references as text, and the serializer escapes their "&" to
            // "&amp;". This turns them back into real references.
            output = output.replace("&amp;#", "&#");
        }
        catch (TransformerConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
        }

        return output;
    }

}
