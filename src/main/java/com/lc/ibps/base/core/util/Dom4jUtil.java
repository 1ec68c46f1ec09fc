/*
 * Thin wrappers over dom4j that parse XML text into a Document and read an attribute while
 * tolerating a null element.
 */
package com.lc.ibps.base.core.util;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * dom4j 工具
 */
public class Dom4jUtil {

	/**
	 * 把 XML 文本解析为文档（不加载外部实体）；文本为空时返回 null
	 */
	public static Document loadXml(String xml) {
		if (xml == null || xml.trim().isEmpty()) {
			return null;
		}
		try {
			return SAXReader.createDefault().read(new StringReader(xml));
		} catch (DocumentException e) {
			// Parse errors become an unchecked IllegalArgumentException carrying the parser
			// message and cause.
			throw new IllegalArgumentException("XML 解析失败：" + e.getMessage(), e);
		}
	}

	/**
	 * 元素的属性值，元素或属性不存在时返回 null
	 */
	public static String getString(Element element, String attrName) {
		if (element == null) {
			return null;
		}
		return element.attributeValue(attrName);
	}
}
