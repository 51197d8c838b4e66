package agi.app.cardbuilder.svg;

import app.svg.SvgLibraryParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parses an SVG for Android.  Finds physical usages of raw SVG elements.
 */
public class SvgParser
{
    /**
     * Group nodes found inside "scenes" or "pages" groups, keyed by their
     * agi:name attribute.
     */
    public Map<String, Node> nodesByName = new HashMap<String, Node>();
    
    /**
     * True if the document enables user-recorded audio.
     */
    public boolean userRecordedAudio;
    public boolean enableRefresh;
    
    public boolean isEnableRefresh() {
		return enableRefresh;
	}

	public boolean isUserRecordedAudio() {
		return userRecordedAudio;
	}
    
    /**
     * A descendant <image> wins, and the first one's xlink:href is returned. Only when none exists
     * are <use> children resolved through the library.
     */
    public String getImageHref(Node node, SvgLibraryParser lib) {
    	String href = null;
    	if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element) node;
			NodeList imageElements = element.getElementsByTagName("image");
			if (imageElements == null || imageElements.getLength() == 0) {
				href = findImageHref(node.getChildNodes(), lib);
			} else {
				for (int i = 0; i < imageElements.getLength(); i++) {
					Node img = (Node)imageElements.item(i);
					if (img.getNodeType() == Node.ELEMENT_NODE) {
						Element imageElement = (Element) img;
						return imageElement.getAttribute("xlink:href");
					}
				}
			}
		}
    	
    	return href;
    }
   
    /**
     * <use xmlns:xlink="http://www.w3.org/1999/xlink" xlink:href="#text" transform="matrix(1.150909 0 0 1 173.8554 74.48822)"/>
	 *
	 * <g id="text" agi:type="svg-graphic-text">
    	 *  <text data-hidden="false" agi:name="user-message-text">I have nested photos.</text>
         *  	...
     * </g>        
     *
     * @param elements
     * @param lib
     * @return
     */
    public String findImageHref(NodeList elements, SvgLibraryParser lib) {
    	// Scans direct children only. The first <use> whose library shape is an <image> element
    	// supplies the href.
    	if (elements == null) return null;
    	
    	UseElement current;
    	for (int i = 0; i < elements.getLength(); i++) {
    		Node node = (Node)elements.item(i);
    		if (node == null || node.getNodeType() != Node.ELEMENT_NODE) continue;
    		
    		Element usageElement = (Element)node;
    		current = UseElement.fromElement(usageElement);
    		if (current == null) continue;
    		
    		String href = current.getHref();
    		// The library is keyed without the leading '#': "#photo0" is looked up as "photo0".
    		if (href != null && href.startsWith("#")) {
    			href = href.substring(1, href.length());
    		}
    		SvgLibraryParser.ShapeElement srcElement = lib.getShape(href);
    		if (srcElement == null) continue;
    		else {
    			Node targetNode = srcElement.getNode();
    			if (targetNode == null || "image".equalsIgnoreCase(targetNode.getNodeName()) == false ||
        				targetNode.getNodeType() != Node.ELEMENT_NODE)
        			continue; 
    			else {
    				NamedNodeMap attributes = targetNode.getAttributes();
    				// The referenced image must carry xlink:href, since getNamedItem gives null
    				// without it.
    				Node imageReference = attributes.getNamedItem("xlink:href");
    				return imageReference.getNodeValue();
    			}
    		}
    		
    	}
    	return null;
    }
    /**
     * Width of the svg
     */
    public int width = 0;
    /**
     * Height of the svg
     */
    public int height = 0;
    /**
     * View box x
     */
    public int viewBoxX = 0;
    
    /**
     * View box y
     */
    public int viewBoxY = 0;
    
    /**
     * Derived in readDocument and stays 0 when the root has no viewBox.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    
    /**
     *  Returns the width minus the view box width and view box x.
     * @return 
     */
    public int getOffsetX() {
    	return offsetX;
    }
    
    /**
     *  Returns the height minus the view box height and view box y.
     * @return 
     */
    public int getOffsetY() {
    	return offsetY;
    }
    
    
    public int getViewBoxX() {
		return viewBoxX;
	}

	public int getViewBoxY() {
		return viewBoxY;
	}

	/**
     * Height of the svg.
     *
     * @return
     */
    public int getHeight() {
        return height;
    }
    /**
     * Width of the svg.
     *
     * @return
     */
    public int getWidth() {
        return width;
    }
    /**
     * Looks up a node by its agi:name.
     *
     * @param id
     * @return
     */
    public Node getNode(String id) {
        return nodesByName.get(id);
    }
    
    /**
     * Returns elements of type &lt;use&gt; under given node.
     * @param node - the root that contains &lt;use&gt; elements.
     * @return - list of &lt;use&gt; elements.
     */
    public List<UseElement> getUseElements(Node node) {
    	List<UseElement> output = new ArrayList<UseElement>();
    	// find use elements
    	if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
    		Element element = (Element) node;
    		NodeList textElements = element.getElementsByTagName("use");
    		for (int i = 0; i < textElements.getLength(); i++) {
    			Node child = textElements.item(i);
    			if (child.getNodeType() == Node.ELEMENT_NODE) {
    				Element elem = (Element) child;
    				UseElement useElement = UseElement.fromElement(elem);
    				output.add(useElement);
    			}
    		}
    	}		
    	return output;
    }
    
    /**
     * Parses an SVG and reads its size, view box and named nodes.
     *
     * @param svg
     */
	public void parse2(InputStream svg) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Turns off resolving external entities. A parser lacking these features throws, and
			// parsing goes on with its defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support these features
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
			Document doc = builder.parse(svg);
			readDocument(doc);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

	}
    
   
	public void readDocument(Document doc) { 
		Element root = doc.getDocumentElement();
		
		if(root.hasAttribute("width")) {
			String wdth = root.getAttribute("width") ;
			// Fractions are truncated: "120.7" gives 120. The value must be a plain number,
			// because NumberFormatException is not caught by parse2.
			width = (int) Float.parseFloat(wdth);
		}
		
		if(root.hasAttribute("height")) {
			String hght = root.getAttribute("height") ;
			height = (int)Float.parseFloat(hght);
		}
		
		if(root.hasAttribute("viewBox")) {
			
			String viewBox = root.getAttribute("viewBox") ;
			
			Scanner scanner = new Scanner(viewBox);
			
			// Expects space-separated "min-x min-y width height" and relies on width and height
			// being read first. Example: width 500, height 340 and viewBox "10 20 480 300" give
			// offsetX 10 and offsetY 20.
			viewBoxX = (int) scanner.nextFloat();
			viewBoxY = (int) scanner.nextFloat();
			offsetX = width - (int)scanner.nextFloat() - viewBoxX;
			offsetY = height - (int)scanner.nextFloat() - viewBoxY;
		}
		
		
		// Descendants come in document order. A later group with the same agi:name replaces an
		// earlier one in nodesByName.
		NodeList nodes = root.getElementsByTagName("g");
		for (int i=0; i<nodes.getLength(); i++) {
			Element element = (Element)nodes.item(i);
			if (!element.hasAttribute("agi:type")) continue;

        	// collect all nested "g" elements that have an "agi:name" attribute
            // inside "scenes" or "pages" groups
			if (element.getAttribute("agi:type").equals("scenes") || 
				element.getAttribute("agi:type").equals("pages")) {
				NodeList children = element.getElementsByTagName("g");
				for (int k = 0; k<children.getLength(); k++) {
					// Matches g elements at any depth under the scenes or pages group.
					Node child = (Node) children.item(k);
					NamedNodeMap attributes = (NamedNodeMap) child.getAttributes();
					Node name = attributes.getNamedItem("agi:name");
					if (name != null) {
						String key = name.getNodeValue();
						nodesByName.put(key, child);
					}
				}
			}
		}
		
			//Checks svg for the user-recorded audio tag
			NodeList recordTag = root.getElementsByTagName("agi:user-recorded-audio");
			// Only the first tag counts, and its text must be exactly "true" with no surrounding
			// whitespace.
			if(recordTag.getLength() > 0 ){
				String result = recordTag.item(0).getTextContent();
				userRecordedAudio = "true".equals(result);
			}
			
			NodeList transitoryTag = root.getElementsByTagName("agi:enable-refresh");
			if(transitoryTag.getLength() > 0 ){
				String result = transitoryTag.item(0).getTextContent();
				enableRefresh = "true".equals(result);
			}
	}
	
	/**
	 * Holder for use element information.
	 * <use xmlns:xlink="http://www.w3.org/1999/xlink" xlink:href="#photo0"
	 * transform="matrix(1 0 0 1 42 194.0342)"/>
	 * 
	 */
	public static class UseElement {
		/**
		 * Strings default to empty, so the is* checks never see a null href.
		 */
		public String href = "";
		public String transform = "";
		public String prompt = "";
		public String message = "";

		/**
		 * Cached after the first parse of the transform.
		 */
		public Float x;
		public Float y;

		public UseElement(String href, String transform) {
			if (href != null) {
				this.href = href;
			}
			if (transform != null) {
				this.transform = transform;
			}
		}

		public String getTransform() {
			return transform;
		}
		
		public String getMessage() {
			return message;
		}
		
		public void setMessage(String message) {
			this.message = message;
		}
		
		public String getPrompt() {
			return prompt;
		}
		
		public void setPrompt(String prompt) {
			this.prompt = prompt;
		}

		/**
		 * Parses <use> elements and returns instance of a holder class.
		 * 
		 * @param element
		 * @return
		 */
		public static UseElement fromElement(Element element) {
			NamedNodeMap attributes = element.getAttributes();
			if (attributes == null) {
				return null;
			}

			Node href = attributes.getNamedItem("xlink:href");
			// A <use> without xlink:href yields null, and getUseElements adds that null to its
			// list unchanged.
			if (href != null) {
				String transformValue = "";
				Node transform = attributes.getNamedItem("transform");
				if (transform != null) {
					transformValue = transform.getNodeValue();
				}
				
				UseElement result = new UseElement(href.getNodeValue(),
						transformValue);
				
				// Only text uses get a prompt and message. Others keep the empty defaults.
				if (!result.isText()) {
					return result;
				}
				
				if (element.hasAttribute("agi:prompt")) {
					result.setPrompt(attributes.getNamedItem("agi:prompt").getNodeValue());
				}
				
				String messageText = getUserMessageText(element);
				result.setMessage(messageText);
				
				return result;
			}
			return null;
		}
		
		/**
		 * Parses text of the element with name 'user-message-text'
		 * 
		 * @param containingElement
		 * @return
		 */
		public static String getUserMessageText(Element containingElement) {
			// Only the first text descendant is checked. If it is not named user-message-text, the
			// result is empty.
			Node textElement = containingElement.getElementsByTagName("text").item(0);
			if (textElement != null) {
				Element element = (Element)textElement;
				if (element.hasAttribute("agi:name") && 
					"user-message-text".equalsIgnoreCase(element.getAttribute("agi:name"))) {
					return textElement.getTextContent();
				}
			}
			
			return "";
		}

		public String getHref() {
			return href;
		}

		/**
		 * Returns true if present href is 'text' element.
		 * 
		 * @return
		 */
		public boolean isText() {
			// A substring test: "#text" and "#text-2" both match, and one href can satisfy several
			// of these checks.
			return href.contains("text");
		}

		public boolean isLocomotion() {
			return href.contains("locomotion");
		}

		public boolean isPhoto() {
			return (href.contains("photo") || href
					.contains("full-page-image-container"));
		}

		public boolean isSignature() {
			return href.contains("signature");
		}

		public boolean isYak() {
			return href.contains("yak");
		}

		public float getX() {
			if (x == null)
				x = parseMatrixValue(Position.X);
			return x;
		}

		public float getY() {
			if (y == null)
				y = parseMatrixValue(Position.Y);
			return y;
		}

		/**
		 * Position enum
		 * 
		 */
		public enum Position {
			X, Y;
		}

		/**
		 * Parses raw SVG transform matrix value.
		 * 
		 * <pre>
		 * -?[\d.]+\s?      target a
		 * -?[\d.]+\s?      target b
		 * -?[\d.]+\s?      target c
		 * -?[\d.]+\s?      target d
		 * (-*\d*\.?\d*)\s? target e
		 * (-*\d*\.?\d*)\s? target f
		 * </pre>
		 * 
		 * Regular expressions targets [e,f] values.
		 * 
		 * @param pos
		 *            - position of the value to return.
		 * @return
		 */
		public Float parseMatrixValue(Position pos) {
			// a–d may be any numbers. Group 1 is e (x) and group 2 is f (y): "matrix(1.150909 0 0
			// 1 173.8554 74.48822)" gives 173.8554 and 74.48822.
			Pattern pattern = Pattern.compile("matrix\\(" + "-?[\\d.]+\\s?"
					+ "-?[\\d.]+\\s?" + "-?[\\d.]+\\s?"
					+ "-?[\\d.]+\\s?" + "(-*\\d*\\.?\\d*)\\s?"
					+ "(-*\\d*\\.?\\d*)\\s?" + "\\)");
			Matcher m = pattern.matcher(getTransform());
			// Without a match, group() throws IllegalStateException, which is logged and rethrown
			// to the caller.
			m.find();
			int index = pos == Position.Y ? 2 : 1;
			float result = 0;
			try {
				result = Float.parseFloat(m.group(index));
			} catch (IllegalStateException e) {
				System.out.println("Failed to parse matrix: " + getTransform());
				throw e;
			}
			return result;
		}
	}
}
