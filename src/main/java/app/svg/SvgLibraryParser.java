/*
 * Loads shape definitions from an SVG library document. readDocument scans every defs element
 * named "built-ins" or "non-device-screen-specific". Each child that parseNode turns into a shape
 * with a non-empty id is stored under that id. parseNode chooses the subtype from agi:type or, for
 * typed nodes, from the id, then calls setNode, where YakElement at once parses its use offsets
 * and animate element. Image-picker, message and locomotion shapes read mask, textArea and
 * animateTransform attributes, and cache the attribute maps on first use.
 */
package app.svg;

import agi.app.cardbuilder.svg.SvgParser;
import agi.product.primitives.Animation;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SvgLibraryParser extends SvgParser {

    /**
     * A later definition with the same id replaces an earlier one, even when the two sit in
     * different defs groups.
     */
    public Map<String, ShapeElement> shapesById = new HashMap<>();

    @Override
    public void readDocument(Document document) {

        final Element root = document.getDocumentElement();

        final NodeList defs = root.getElementsByTagName("defs");

        for (int i = 0; i < defs.getLength(); i++) {

            // getElementsByTagName returns only elements, so the cast holds; it searches the whole
            // tree, so nested defs elements are scanned as well.
            Element defElement = (Element) defs.item(i);

            if (defElement.hasAttribute("agi:name")) {

                if (defElement.getAttribute("agi:name").equals("built-ins")) {

                    final NodeList children = defElement.getChildNodes();

                    for (int z = 0; z < children.getLength(); z++) {
                        // Children include text nodes such as whitespace. Their attributes are
                        // null, so they keep an empty id, fail isValid and are skipped.
                        final ShapeElement se = ShapeElement.fromNode(children.item(z));

                        if (se.isValid()) {

                            this.shapesById.put(se.getId(), se);
                        }
                    }
                }

                if (defElement.getAttribute("agi:name").equals("non-device-screen-specific")) {

                    final NodeList children = defElement.getChildNodes();

                    for (int z = 0; z < children.getLength(); z++) {
                        final ShapeElement se = ShapeElement
                            .fromNode(children.item(z));

                        if (se.isValid()) {

                            this.shapesById.put(se.getId(), se);
                        }
                    }
                }
            }
        }
    }

    public ShapeElement getShape(String id) {

        if (this.shapesById.containsKey(id)) {

            return this.shapesById.get(id);
        }

        return null;
    }

    public MessageElement getTextArea(String textAreaName) {

        if (this.shapesById.containsKey(textAreaName)) {

            // An unknown id gives null. The cast throws ClassCastException when the id belongs to
            // a shape of another type, such as an image-picker.
            return (MessageElement) this.shapesById.get(textAreaName);
        }

        return null;
    }

    /**
     * Shape whose setNode fills the left and right bubble, eye and shine offsets and the two pupil
     * offsets from its use elements, and builds an Animation from its first animate element.
     */
    public static class YakElement extends ShapeElement {

        /**
         * Set from the first use that links #bubble; later ones go to bubbleRight.
         */
        public PointF bubble;

        public PointF eye;

        /**
         * Set from the use whose id is left_pupil, whatever that use links to.
         */
        public PointF leftPupil;

        public PointF bubbleRight;

        public PointF eyeRight;

        public PointF rightPupil;

        public PointF shine;

        public PointF shineRight;

        public Animation animation;

        public PointF getBubble() {
            return bubble;
        }

        public PointF getEye() {
            return eye;
        }

        public PointF getLeftPupil() {
            return leftPupil;
        }

        public PointF getBubbleRight() {
            return bubbleRight;
        }

        public PointF getEyeRight() {
            return eyeRight;
        }

        public PointF getRightPupil() {
            return rightPupil;
        }

        public PointF getShine() {
            return shine;
        }

        public PointF getShineRight() {
            return shineRight;
        }

        public PointF getLeftEyeBounds() {
            // Eye bounds are circle descendants found by id; the center comes from their cx and cy
            // attributes.
            return getCircleCenter("left_eye_bounds");
        }

        public PointF getRightEyeBounds() {
            return getCircleCenter("right_eye_bounds");
        }

        public float getLeftEyeRadius() {
            return getCircleRadius("left_eye_bounds");
        }

        public float getRightEyeRadius() {
            return getCircleRadius("right_eye_bounds");
        }

        public Animation getAnimation() {
            return animation;
        }

        public RectF getRectBounds() {

            // Reads only the first rect descendant and turns its x, y, width and height into
            // edges; x 10 with width 30 gives left 10 and right 40.
            final Element rectEl = (Element) ((Element) getNode()).getElementsByTagName("rect").item(0);
            final float x = Float.parseFloat(rectEl.getAttribute("x"));
            final float y = Float.parseFloat(rectEl.getAttribute("y"));
            final float width = Float.parseFloat(rectEl.getAttribute("width"));
            final float height = Float.parseFloat(rectEl.getAttribute("height"));

            return new RectF(x, y, width + x, height + y);
        }

        public final PointF getCircleCenter(String id) {

            final Element eye_bounds = findCircle(id);
            final float eye_x = Float.parseFloat(eye_bounds.getAttribute("cx"));
            final float eye_y = Float.parseFloat(eye_bounds.getAttribute("cy"));
            return new PointF(eye_x, eye_y);
        }

        /**
         * Scans every circle descendant and keeps the last one whose id matches, or null when none
         * does.
         */
        public final Element findCircle(String id) {
            final NodeList circles = ((Element) getNode()).getElementsByTagName("circle");

            Element circle = null;
            for (int i = 0; i < circles.getLength(); i++) {
                Element c = (Element) circles.item(i);
                if (id.equals(c.getAttribute("id"))) {
                    circle = c;
                }
            }

            return circle;
        }

        public final float getCircleRadius(String id) {

            final Element eye_bounds = findCircle(id);
            final float radius = Float.parseFloat(eye_bounds.getAttribute("r"));
            return radius;
        }

        public final Element getAnimateElement() {
            return (Element) ((Element) getNode()).getElementsByTagName("animate").item(0);
        }

        public final PointF parseMatrixOffset(String string) {

            // Matches only a pure translation written with single spaces and unsigned decimal
            // offsets: "matrix(1 0 0 1 12.5 40)" gives (12.5, 40). When nothing matches, such as
            // with a negative offset, group(1) throws IllegalStateException.
            final Pattern pattern = Pattern.compile("matrix\\(1 0 0 1 ([\\d.]+) ([\\d.]+) ?\\)");

            Matcher matcher = pattern.matcher(string);
            matcher.find();
            final float offsetx = Float.parseFloat(matcher.group(1));
            final float offsety = Float.parseFloat(matcher.group(2));

            return new PointF(offsetx, offsety);
        }

        @Override
        public void setNode(Node node) {

            // The superclass stores the node first, because everything below reads it through
            // getNode.
            super.setNode(node);

            NodeList useElements = ((Element) getNode()).getElementsByTagName("use");

            for (int i = 0; i < useElements.getLength(); i++) {
                Element useElement = (Element) useElements.item(i);

                String id = useElement.getAttribute("id");
                String href = useElement.getAttribute("xlink:href");
                PointF offsets = parseMatrixOffset(useElement.getAttribute("transform"));

                // Id checks come first, so the left_pupil and right_pupil uses are never counted
                // as eyes. For #eye, #bubble and #shine, the first use in document order fills the
                // left field and every later one overwrites the right field; with three #eye uses,
                // the third ends up in eyeRight.
                if ("left_pupil".equals(id)) {
                    leftPupil = offsets;
                } else if ("right_pupil".equals(id)) {
                    rightPupil = offsets;
                } else if ("#eye".equals(href) && eye == null) {
                    eye = offsets;
                } else if ("#eye".equals(href)) {
                    eyeRight = offsets;
                } else if ("#bubble".equals(href) && bubble == null) {
                    bubble = offsets;
                } else if ("#bubble".equals(href)) {
                    bubbleRight = offsets;
                } else if ("#shine".equals(href) && shine == null) {
                    shine = offsets;
                } else if ("#shine".equals(href)) {
                    shineRight = offsets;
                }
            }

            // An animate descendant must exist. keyTimes "0; 0.5; 1" is split and trimmed into the
            // times 0, 0.5 and 1.
            final Element animationElement = getAnimateElement();

            // split with limit 0 drops trailing empty strings, and blank pieces are skipped below,
            // so "0;0.5;1;" still gives three times.
            final String[] stringTimes = animationElement.getAttribute("keyTimes").split(";", 0);

            final List<Float> intTimeList = new ArrayList<>();

            for (int i = 0; i < stringTimes.length; i++) {

                final String s = stringTimes[i].trim();

                if (s.length() > 0) {
                    intTimeList.add(Float.valueOf(s));
                }
            }

            final float[] time = new float[intTimeList.size()];

            {
                int i = 0;
                for (float val : intTimeList) {
                    time[i++] = val;
                }
            }

            final String[] stringValues = animationElement.getAttribute("values").split(";", 0);
            final List<Integer> intValuesList = new ArrayList<>();

            for (int i = 0; i < stringValues.length; i++) {

                final String s = stringValues[i].trim();

                if (s.length() > 0) {
                    // Values are parsed as integers, so a decimal value such as "2.5" throws
                    // NumberFormatException.
                    intValuesList.add(Integer.valueOf(s));
                }
            }

            // Repeat the last value when one value fewer than key times is given.
            if (intValuesList.size() == intTimeList.size() - 1) {
                // With keyTimes 0;0.5;1 and values 2;5, the values become 2, 5, 5, so each time
                // has a value.
                intValuesList.add(intValuesList.get(intValuesList.size() - 1));
            }

            final int[] value = new int[intValuesList.size()];

            {
                int i = 0;
                for (int val : intValuesList) {
                    value[i++] = val;
                }
            }

            // Every "s" is removed, so "1.5s" parses as 1.5, while "500ms" becomes "500m" and
            // throws NumberFormatException.
            final String durString = animationElement.getAttribute("dur")
                .replace("s", "");

            animation = new Animation(time, value, Float.parseFloat(durString));
        }
    }

    /**
     * Base shape holding an id and a DOM node. Its width and height are 0 unless a subclass
     * overrides them, and an empty id marks it as invalid.
     */
    public static class ShapeElement {

        public String id = "";

        public Node node;

        public static ShapeElement fromNode(Node node) {

            return parseNode(node);
        }

        public static ShapeElement parseNode(Node node) {

            // Non-element nodes give null attributes, which skips typing and leaves the id empty.
            NamedNodeMap attributes = node.getAttributes();

            ShapeElement result = new ShapeElement();

            if (attributes != null) {
                Node aType = attributes.getNamedItem("agi:type");
                // For an element with no id attribute, getNamedItem returns null and the
                // getNodeValue call throws NullPointerException.
                String id = attributes.getNamedItem("id")
                        .getNodeValue();

                // Image-picker and message are chosen by agi:type; locomotion and yak are chosen
                // by id, but only when the node has some agi:type. Any other element stays a plain
                // ShapeElement.
                if (aType != null) {

                    if ("image-picker".equals(aType.getNodeValue())) {

                        result = new ImagePickerElement(node);
                    } else if ("message".equals(aType.getNodeValue())) {

                        result = new MessageElement();
                    } else if ("locomotion".equals(id)) {

                        result = new LocomotionElement();
                    } else if ("yak".equals(id)) {

                        result = new YakElement();
                    }
                }

                result.setId(id);
            }

            // Called on every result after its id is set; for YakElement this is the call that
            // parses offsets and animation.
            result.setNode(node);

            return result;
        }

        public String getId() {

            return this.id;
        }

        public Node getNode() {
            return this.node;
        }

        public float getHeight() {
            return 0.0f;
        }

        public float getWidth() {
            return 0.0f;
        }

        public boolean isValid() {
            return !"".equals(this.id);
        }

        public void setId(String id) {

            this.id = id;
        }

        public void setNode(Node node) {
            this.node = node;
        }
    }

    /**
     * Reads the size of the mask rect eagerly in the constructor. -1 marks a value not yet read,
     * so the getters fall back to getMaskRectAttributes.
     */
    public static class ImagePickerElement extends ShapeElement {

        public float maskWidth = -1.0f;
        public float maskHeight = -1.0f;

        /**
         * Keeps the constructor's node; the base node field is set separately by parseNode's later
         * setNode call with the same node.
         */
        public final Node node2;

        public NamedNodeMap attributes = null;

        public ImagePickerElement(Node node) {
            this.node2 = node;

            if (this.node2.hasChildNodes()) {

                NodeList childNodes = this.node2.getChildNodes();

                for (int i = 0; i < childNodes.getLength(); i++) {

                    Node item = childNodes.item(i);

                    // Looks only at direct children and compares names case-insensitively; every
                    // rect in every mask overwrites the sizes, so the last one wins.
                    if ("mask".equalsIgnoreCase(item.getNodeName())) {

                        NodeList nodeList = item.getChildNodes();

                        for (int z = 0; z < nodeList.getLength(); z++) {

                            Node node3 = nodeList.item(z);

                            if (node3 != null && "rect".equalsIgnoreCase(node3.getNodeName())) {

                                NamedNodeMap attributes = node3.getAttributes();

                                Node aWidth = attributes
                                        .getNamedItem("width");
                                Node aHeight = attributes
                                        .getNamedItem("height");

                                // If parsing fails, the stack trace is printed and the width stays
                                // -1, so getWidth later reads it again from the first mask rect.
                                if (aWidth != null) {

                                    try {
                                        this.maskWidth = Float.parseFloat(aWidth.getNodeValue());
                                    } catch (NumberFormatException e) {

                                        e.printStackTrace();
                                    }
                                }

                                try {
                                    this.maskHeight = Float.parseFloat(aHeight.getNodeValue());
                                } catch (NumberFormatException e) {

                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public float getHeight() {

            // While the height is -1, it is read from the first rect of the first mask among all
            // descendants and cached.
            if (this.maskHeight == -1) {
                this.maskHeight = Float
                        .parseFloat(getMaskRectAttributes().getNamedItem("height").getNodeValue());
            }

            return this.maskHeight;
        }

        @Override
        public float getWidth() {

            if (this.maskWidth == -1) {

                this.maskWidth = Float
                        .parseFloat(getMaskRectAttributes().getNamedItem("width").getNodeValue());
            }

            return this.maskWidth;
        }

        public final NamedNodeMap getMaskRectAttributes() {

            // Looked up once and cached for later width and height reads.
            if (attributes == null) {

                attributes = ((Element) ((Element) ((Element) getNode())
                        .getElementsByTagName("mask").item(0))
                        .getElementsByTagName("rect").item(0)).getAttributes();
            }

            return attributes;
        }
    }

    /**
     * Reads each property from the attributes of the first textArea descendant; an attribute that
     * is missing makes getNodeValue throw NullPointerException.
     */
    public static class MessageElement extends ShapeElement {

        public NamedNodeMap attributes = null;

        @Override
        public float getHeight() {
            return Float.parseFloat(getTextAreaAttributes().getNamedItem("height").getNodeValue());
        }

        @Override
        public float getWidth() {

            return Float.parseFloat(getTextAreaAttributes().getNamedItem("width").getNodeValue());
        }

        public String getFontFamily() {
            return getTextAreaAttributes().getNamedItem("font-family").getNodeValue();
        }

        public float getFontSize() {
            return Float.parseFloat(getTextAreaAttributes().getNamedItem("font-size").getNodeValue());
        }

        public String getTextAnchor() {
            return getTextAreaAttributes().getNamedItem("text-anchor").getNodeValue();
        }

        /**
         * Cached after the first lookup, so later changes to the node are not seen.
         */
        public final NamedNodeMap getTextAreaAttributes() {

            if (attributes == null) {
                attributes = ((Element) ((Element) getNode()).getElementsByTagName("textArea").item(0)).getAttributes();
            }

            return attributes;
        }

        public String getFill() {
            return getTextAreaAttributes().getNamedItem("fill").getNodeValue();
        }
    }

    public static class LocomotionElement extends ShapeElement {

        public NamedNodeMap attributes;

        /**
         * Attributes of the first animateTransform descendant, looked up once and cached.
         */
        public final NamedNodeMap getAttributes2() {
            if (attributes == null) {
                attributes = ((Element) ((Element) getNode()).getElementsByTagName("animateTransform").item(0)).getAttributes();
            }

            return attributes;
        }

        public float getDuration() {
            // The "s" suffix is removed before parsing, so "2s" gives 2.
            String duration = getAttributes2().getNamedItem("dur").getNodeValue().replace("s", "");
            return Float.parseFloat(duration);
        }

        public float getValueDelta() {
            String from = getAttributes2().getNamedItem("from").getNodeValue();
            String to = getAttributes2().getNamedItem("to").getNodeValue();
            // Only the first space-separated number of each attribute is used: from "0 0" and to
            // "120 0" give a delta of 120.
            float start = Float.parseFloat(from.split(" ")[0]);
            float end = Float.parseFloat(to.split(" ")[0]);

            return end - start;
        }
    }
}
