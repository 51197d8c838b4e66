/*
 * An editable text item with text, prompt, font, color, size, transform, anchor and per-line
 * layout; only text, size and line layout have setters, and it carries an integer identifier.
 */
package app.design;

import agi.product.text.LineInfo;

import android.graphics.Matrix;

public interface TextElement
{
	public abstract int getUniqueIdentifier();
	
	public abstract String getText();
	
	public abstract void setText(String text);
	
	public abstract String getPrompt();
	
	public abstract String getFont();
	
	public abstract int getColor();
	
	public abstract float getSize();
	
	public abstract void setSize(float size);
	
	public abstract Matrix getTransform();

	public abstract String getAnchor();
	
	public abstract LineInfo[] getLineInfo();
	
	public abstract void setLineInfo(LineInfo[] lineInfo);
	
	/**
	 * Read-only copy of the same properties, with getters suffixed 2 and no identifier.
	 */
	public static abstract class TextElementSnapshot
	{
		public abstract String getText2();
		
		public abstract String getPrompt2();
		
		public abstract String getFont2();
		
		public abstract int getColor2();
		
		public abstract float getSize2();
		
		public abstract Matrix getTransform2();

		public abstract String getAnchor2();
		
		public abstract LineInfo[] getLineInfo2();
	}
}
