/*
 * Factory for this package's catalog types. Each create method returns a new instance of the
 * matching class and passes its arguments straight to the constructor, and getTagNames reports no
 * tags.
 */
package app.catalog;

import java.util.Arrays;
import java.util.List;

public class ContentModelFactory extends CatalogFactory
{

	public ContentModelFactory()
	{
		Arrays.asList("application/vnd.agi.category", "application/vnd.agi.product");
	}

	@Override
	public List<String> getTagNames()
	{
		// Arrays.asList with no arguments gives an empty, fixed-size list.
		return Arrays.asList();
	}

	@Override
	public Page createPage(String templateURI)
	{
		return new Page(templateURI);
	}

	@Override
	public AppItem createAppItem()
	{
		return new AppItem();
	}

	@Override
	public Session createSession(List<ContentDetails> itemList, List<ContentItem> productList, List<Page> pageList)
	{
		return new Session(itemList, productList, pageList);
	}

	@Override
	public Section createSection(ContentDetails item, List<ContentDetails> itemList, List<ContentItem> productList)
	{
		return new Section(item, itemList, productList);
	}

	@Override
	public ContentDetails createCategory()
	{
		return new ContentDetails();
	}

	@Override
	public ContentItem createProduct()
	{
		return new ContentItem();
	}
}
