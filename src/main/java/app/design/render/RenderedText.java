/*
 * Wraps a TextElement for a rendered page. Getters forward to the wrapped element, while setText,
 * setSize and setLineInfo write through and then re-render the page via PageContext.render with
 * the stored callbacks and bounds. The size passed in is scaled by a factor derived from the page
 * context's product size and the bounds. The anchor is kept in this wrapper rather than in the
 * wrapped element.
 */
package app.design.render;

import agi.product.RenderableProduct;
import agi.product.text.LineInfo;

import android.graphics.Matrix;
import android.graphics.RectF;

import app.design.EditCallbacks;
import app.design.TextElement;
import app.render3.GeometryUtils;
import app.design.page.PageContext;

public class RenderedText implements TextElement
{
	/**
	 * Null until setAnchor is called; getAnchor never consults the wrapped element.
	 */
	public String anchor;
	public final PageContext pageContext;
	public final RectF bounds;
	public final TextElement wrapped;
	public final EditCallbacks editCallbacks;

	public RenderedText(RenderableProduct product, EditCallbacks editCallbacks, TextElement textElement, RectF bounds, PageContext pageContext)
	{
		this.pageContext = pageContext;
		this.wrapped = textElement;
		this.editCallbacks = editCallbacks;
		this.bounds = bounds;
	}
	
	@Override
	public int getUniqueIdentifier()
	{
		return wrapped.getUniqueIdentifier();
	}

	@Override
	public String getText()
	{
		return wrapped.getText();
	}

	@Override
	public void setText(String text)
	{
		wrapped.setText(text);
		pageContext.render(editCallbacks, bounds);
	}

	@Override
	public String getPrompt()
	{
		return wrapped.getPrompt();
	}

	@Override
	public String getFont()
	{
		return wrapped.getFont();
	}

	@Override
	public int getColor()
	{
		return wrapped.getColor();
	}

	@Override
	public float getSize()
	{
		return wrapped.getSize();
	}

	@Override
	public void setSize(float size)
	{
		RectF canvasSize = pageContext.getProductSize();
		// Recomputed on every call, so it follows the page context's current product size. With a
		// factor of 2, setSize(10) stores 20, and getSize then reports 20.
		float scale = GeometryUtils.computeScale(canvasSize, bounds);
		
		wrapped.setSize(size * scale);
		pageContext.render(editCallbacks, bounds);
	}

	@Override
	public Matrix getTransform()
	{
		return wrapped.getTransform();
	}
	
	public void setAnchor(String anchor)
	{
		this.anchor = anchor;
	}
	
	@Override
	public String getAnchor()
	{
		return anchor;
	}

	@Override
	public LineInfo[] getLineInfo()
	{
		return wrapped.getLineInfo();
	}

	@Override
	public void setLineInfo(LineInfo[] lineInfo)
	{
		wrapped.setLineInfo(lineInfo);
		pageContext.render(editCallbacks, bounds);
	}
}
