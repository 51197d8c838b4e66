/*
 * Breaks the laid-out text of a TextView into LineInfo records, one per layout line. Each record
 * carries the line's text, measured width, left offset and top, the view's baseline and a fixed
 * spacing. splitLines drives the process by calling addLine for each line in order. addLine takes
 * the line's position from lines.size(), so it relies on being called in sequence on a list that
 * starts empty.
 */
package app.design.text;

import agi.product.text.LineInfo;

import android.text.Layout;
import android.text.TextPaint;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LineSplitter
{
	public final TextView textView;
	public final List<LineInfo> lines;
	public final float spacing;
	public final boolean trimLines;

	public LineSplitter(TextView textView, float spacing)
	{
		this(textView, spacing, false);
	}
	
	public LineSplitter(TextView textView, float spacing, boolean trimLines)
	{
		this.textView = textView;
		this.lines = new ArrayList<LineInfo>();
		this.spacing = spacing;
		this.trimLines = trimLines;
	}
	
	public final float getBaseline()
	{
		// TextView.getBaseline gives the first line's baseline, so every LineInfo gets the same
		// value.
		return textView.getBaseline();
	}
	
	public int  splitLines()
	{
		lines.clear();
		// getLayout() is null until the view has been laid out, so this must run after layout.
		int lineCount = textView.getLayout().getLineCount();
		
		for (int i = 0; i < lineCount; i++)
			addLine(getLineText(i));
		
		return lines.size();
	}
	
	public final String getLineText(int lineNumber)
	{
		StringBuilder strBuilder = new StringBuilder("");
		
		Layout layout = textView.getLayout();
		
		int start = layout.getLineStart(lineNumber);
		int end = layout.getLineEnd(lineNumber);
		
		CharSequence line = textView.getText().subSequence(start, end);
		
		strBuilder.append(line);
		
		return strBuilder.toString();
	}
	
	public List<LineInfo> getLines()
	{
		return lines;
	}
	
	public final float getLineTop()
	{
		return textView.getLayout().getLineTop(lines.size());
	}
	
	public final float getLineWidth(String line)
	{
		TextPaint paint = textView.getPaint();
		
		return paint.measureText(line);
	}
	
	public final float getLineLeft()
	{
		float left = textView.getLayout().getLineLeft(lines.size()) + textView.getPaddingLeft();

		return left;
	}
	
	public final void addLine(String text)
	{
		if (trimLines)
			text = text.trim();
		
		// The width is measured on the possibly trimmed text. The left and top come from the
		// layout line at index lines.size(), which equals this line's index because the add
		// happens afterwards.
		LineInfo info = new LineInfo(text, getLineWidth(text), getLineLeft(), getLineTop(), getBaseline(), spacing);

		lines.add(info);
	}
}
