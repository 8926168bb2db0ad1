/*
 * Reads an XML list of filter entries into a FilterList. The element name to collect is given at
 * construction. Each matching child becomes an item with its "id" attribute and its text, and
 * every other child is skipped whole. The list always opens with an id -1 entry.
 */
package com.sysato.service.parser;

import com.sysato.service.types.ApiResult2;
import com.sysato.service.types.FilterList;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FilterListParser extends BaseXmlParser {
	private static final String tag = FilterListParser.class.getName();

	private String itemTag;
	
	public FilterListParser(String itemTag) {
		this.itemTag = itemTag;
	}
	
	@Override
	protected ApiResult2 parseContent(XmlPullParser parser) throws IOException, XmlPullParserException {
		return parseFilters(parser);
	}

	protected FilterList parseFilters(XmlPullParser parser) throws IOException, XmlPullParserException {
		FilterList result = null;
		parser.require(XmlPullParser.START_TAG, null, null);
		// With a null or empty itemTag nothing is read and null is returned.
		if(itemTag != null && itemTag.length() > 0) {
			result = new FilterList();
			ArrayList<FilterList.FilterItem> filters = new ArrayList<FilterList.FilterItem>();
			{
				// an entry with id -1 always comes first
				FilterList.FilterItem all = new FilterList.FilterItem();
				all.id = -1;
				filters.add(all);
			}
			// nextTag stops on the root's END_TAG; any text other than whitespace between children
			// makes it throw, which parse reports as ResponseParseException.
			while(parser.nextTag() != XmlPullParser.END_TAG) {
				String name = parser.getName();
				if(itemTag.equals(name)) {
					FilterList.FilterItem item = new FilterList.FilterItem();
					int attributes = parser.getAttributeCount();
					for(int i = 0; i < attributes; ++i) {
						String attributeName = parser.getAttributeName(i);
						String attributeValue = parser.getAttributeValue(i);
						if("id".equals(attributeName)) {
							item.id = parseInt(attributeValue);
						}
					}
					// Reads the element's text and leaves the parser on its END_TAG; for example
					// <genre id="3">Drama</genre> gives id 3 and name "Drama".
					item.name = parser.nextText();
					filters.add(item);
				} else {
					skipElement(parser);
				}
			}
			if(filters.size() > 0) {
				result.items = new FilterList.FilterItem[filters.size()];
				filters.toArray(result.items);
			}
		}
		return result;
	}
	
}
