/*
 * Stores a uid and its time in uid_info.xml under the "punchbox/data/" cache directory. The
 * constructor reads the file, and a visitor copies the text of the uid and uid_time elements into
 * fields; buildXml replaces the document with a new one and writes it out. setUid and setUidTime
 * change only the in-memory document, so saveXml must follow them to persist the change. getUid
 * and getUidTime return the values read at load time, not values set later.
 */
package com.garlelia;

import android.content.Context;

import com.garlelia.util.FileCache;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.VisitorSupport;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class CkXmlParser {

	private Document doc;
	private String uid;
	private String uid_time;
	private Context mContext;
	
	/**
	 * Name of the root element; it is the same string as TAG_UID_INFO.
	 */
	static final String TAG_SETTINGS = "uid_info";
	static final String TAG_UID_INFO = "uid_info";
	static final String TAG_UID = "uid";
	static final String TAG_UID_TIME = "uid_time";
	
	
	public CkXmlParser(Context context) {
		mContext = context;
		loadXml();
	}
	
	/**
	 * Any failure is printed and swallowed; the fields uid and uid_time are not updated.
	 */
	public void buildXml(String uid, String uid_time){
		try {
			doc = DocumentHelper.createDocument();
			doc.setXMLEncoding("UTF-8");
			Element rootEle = doc.addElement(TAG_SETTINGS);
			
			Element uidEle = rootEle.addElement(TAG_UID);
			uidEle.setText(uid);
			Element uidTimeEle = rootEle.addElement(TAG_UID_TIME);
			uidTimeEle.setText(uid_time);
			
			saveXml();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadXml(){
		doc = getDocument();
		if (doc != null){
			// The visitor sees every element, so if several uid elements exist, the last one
			// visited wins. When the file is missing or cannot be parsed, doc is null and both
			// fields stay null.
			doc.accept(new UidVisitor());
		}
	}
	
	/**
	 * 遍历文档树
	 */
	private class UidVisitor extends VisitorSupport {
		public void visit(Element node) {
			if (TAG_UID.equals(node.getName())){
				uid = node.getText();
			}else if(TAG_UID_TIME.equals(node.getName())){
				uid_time = node.getText();
			}
		}
	}
	
	/**
	 * Returns null when reading or parsing fails.
	 */
	private Document getDocument() {
		Document doc = null;
		try {
			SAXReader saxParser = new SAXReader();
			// never resolve external entities
			saxParser.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			final FileCache cache = new FileCache(mContext, "punchbox/data/");
			File file = cache.getFile("uid_info.xml");
			doc = saxParser.read(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * Overwrites the whole file with the current document; failures are printed and swallowed.
	 */
	public void saveXml() {
		try {
			OutputFormat outputFormat = OutputFormat.createPrettyPrint();
			outputFormat.setEncoding("UTF-8");
			outputFormat.setIndent(false);
			outputFormat.setNewlines(true);
			outputFormat.setTrimText(true);
			final FileCache cache = new FileCache(mContext, "punchbox/data/");
			XMLWriter output = new XMLWriter(new FileWriter(cache.getFile("uid_info.xml")),outputFormat);
			output.write(doc);
			output.close();	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getUid(){
		return uid;
	}
	public String getUidTime(){
		return uid_time;
	}
	/**
	 * Changes only the direct children of the root, and does nothing when no document is loaded.
	 */
	public void setUid(String uid){
		if (doc != null){
			Element eleRoot = doc.getRootElement();
			
			Iterator<Element> iter = eleRoot.elementIterator();
            while (iter.hasNext()) {
                Element ele = iter.next();
                if (TAG_UID.equals(ele.getName())){
                	ele.setText(uid);
                }
            }
			
		}
	}
	public void setUidTime(String time){
		if (doc != null){
			Element eleRoot = doc.getRootElement();
			Iterator<Element> iter = eleRoot.elementIterator();
            while (iter.hasNext()) {
                Element ele = iter.next();
                if (TAG_UID_TIME.equals(ele.getName())){
                	ele.setText(time);
                }
            }
			
		}
	}
	
}
