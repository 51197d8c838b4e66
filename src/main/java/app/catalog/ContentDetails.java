/*
 * Catalog content record that adds three optional text fields to Content and includes them in
 * value equality. The no-argument constructor delegates to the copy constructor with null, which
 * leaves all three fields null.
 */
package app.catalog;

import agi.client.catalog.Content;

import com.google.common.base.Objects;

public class ContentDetails extends Content
{
	public String title3;

	public String subtitle;

	public String summary;

	public ContentDetails()
	{
		this(null);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (!(obj instanceof ContentDetails))
		{
			return false;
		}

		ContentDetails that = (ContentDetails)obj;

		// Equal only when the Content part matches too; Guava's Objects.equal treats two nulls as
		// equal, so unset fields compare equal.
		return super.equals(that)
			&& Objects.equal(this.getTitle3(), that.getTitle3())
			&& Objects.equal(this.getSubtitle(), that.getSubtitle())
			&& Objects.equal(this.getSummary(), that.getSummary());
	}

	@Override
	public int hashCode()
	{
		// Mixes the superclass hash with the same three fields that equals compares, so equal
		// objects get equal hashes.
		return Objects.hashCode(super.hashCode(), this.getTitle3(), this.getSubtitle(), this.getSummary());
	}

	public String getTitle3()
	{
		return title3;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setTitle3(String title3)
	{
		this.title3 = title3;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	public ContentDetails(ContentDetails r)
	{
		// Runs the superclass copy first; a null source yields an empty record instead of failing.
		super(r);

		if (r != null)
		{
			title3 = r.getTitle3();
			subtitle = r.getSubtitle();
			summary = r.getSummary();
		}
	}
}
