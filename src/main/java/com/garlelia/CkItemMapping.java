/*
 * Parses an item-mapping XML stream once with dom4j and answers every lookup from the kept tree.
 * App and MM settings come from root attributes, and MDO settings come from the mdo child.
 * getPaySDKInfo turns one item's SDK-specific element into a map from attribute name to value.
 * Every getter returns null when its attribute or element is absent.
 */
package com.garlelia;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads ItemMapper.xml: the app and MM settings on the root, the MDO settings in its mdo element,
 * and per item code one element per SDK type (gb, mm, hf, mdo) whose attributes are that SDK's
 * pay parameters.
 */
class CkItemMapping {

	// element names by PaymentSdkType id
	private static final String[] SDK_ELEMENTS = { "gb", "mm", "hf", "mdo" };

	private Element mRoot;
	private Element mMdo;

	CkItemMapping(InputStream is) throws IOException {
		try {
			mRoot = new SAXReader().read(is).getRootElement();
		} catch (DocumentException e) {
			throw new IOException(e);
		} finally {
			// The stream is closed here whether or not parsing succeeds, so callers must not reuse
			// it. A parse failure reaches them as an IOException wrapping the DocumentException.
			is.close();
		}
		mMdo = mRoot.element("mdo");
	}

	String getAppID() {
		return mRoot.attributeValue("app_id");
	}

	String getAppName() {
		return mRoot.attributeValue("app_name");
	}

	String getAppVer() {
		return mRoot.attributeValue("app_ver");
	}

	String getChannelID() {
		return mRoot.attributeValue("channel_id");
	}

	String getMMID() {
		return mRoot.attributeValue("mm_id");
	}

	String getMMKey() {
		return mRoot.attributeValue("mm_key");
	}

	String getMDOContentIndex() {
		return mdo("content_index");
	}

	String getMDOContentName() {
		return mdo("content_name");
	}

	String getMDOBusinessName() {
		return mdo("business_name");
	}

	String getMDOExpenses() {
		return mdo("expenses");
	}

	String getMDODeductionNum() {
		return mdo("deduction_num");
	}

	String getMDOChannel() {
		return mdo("channel");
	}

	private String mdo(String name) {
		return mMdo == null ? null : mMdo.attributeValue(name);
	}

	/**
	 * The pay parameters of the item with this code for this SDK type, or null when the file has
	 * no such item or none for that type.
	 */
	Map<String, String> getPaySDKInfo(String payCode, int sdkType) {
		// The type indexes SDK_ELEMENTS, so 1 looks for the mm element, and a value outside 0 to 3
		// has no element at all.
		if (sdkType < 0 || sdkType >= SDK_ELEMENTS.length) {
			return null;
		}
		for (Element item : mRoot.elements("item")) {
			// An item without a code attribute compares as empty and is skipped. When several
			// items share a code, only the first is read, even if it lacks the requested element.
			if (!item.attributeValue("code", "").equals(payCode)) {
				continue;
			}
			Element sdk = item.element(SDK_ELEMENTS[sdkType]);
			if (sdk == null) {
				return null;
			}
			Map<String, String> map = new HashMap<String, String>();
			for (Attribute attr : sdk.attributes()) {
				map.put(attr.getName(), attr.getValue());
			}
			return map;
		}
		return null;
	}
}
