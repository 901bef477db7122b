/*
 * Keeps a uid and its time in a small XML file, uid_info.xml, under the punchbox/data/ folder
 * handled by FileCache and XMLParser. The constructor loads that file into doc and caches both
 * values. setUid and setUidTime edit doc and refresh the cache, and saveXmlSettings serializes doc
 * back to the same file. buildXml writes a fresh file from its arguments, apart from doc and the
 * cached fields, so getUid keeps returning the loaded values until loadXmlSettings runs again.
 */
package com.garlelia;

import android.content.Context;

import com.garlelia.util.FileCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class CkSettingParser {
	
	/**
	 * Document read by loadXmlSettings. It stays null when getDomElement returns null, and then
	 * the setters and saveXmlSettings do nothing.
	 */
	Document doc;
	/**
	 * Scratch fields reused by the setters. They hold the last element and node list looked up,
	 * not lasting state.
	 */
	Element e;
	NodeList nl;
	XMLParser parser = new XMLParser();
	String xml;
	
	static final String TAG_SETTINGS = "uid_info";
	static final String TAG_UID_INFO = "uid_info";
	
	static final String TAG_UID = "uid";
	static final String TAG_UID_TIME = "uid_time";
	
	private String uid;
	private String uid_time;
	
	/**
	 * Loading happens here, so the getters already hold the file's values after construction, or
	 * null when no document was loaded.
	 */
	public CkSettingParser(Context con){
		loadXmlSettings(con);
	}
	public XMLParser getXmlParser(){
		return parser;
	}
	
	/**
	 * Builds a uid_info root holding one uid and one uid_time text element and writes it as utf-8
	 * without indentation, replacing the file's content. Exceptions are printed and swallowed. If
	 * the file cannot be opened, the method returns before writing anything.
	 */
	public void buildXml(Context con,String uidtmp, String uid_time_tmp){
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();

			Element rootEle = doc.createElement("uid_info");
			doc.appendChild(rootEle);

			Element uid = doc.createElement(TAG_UID);
			uid.appendChild(doc.createTextNode(uidtmp));
			rootEle.appendChild(uid);

			Element time = doc.createElement(TAG_UID_TIME);
			time.appendChild(doc.createTextNode(uid_time_tmp));
			rootEle.appendChild(time);

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer;
		
				transformer = tf.newTransformer();
				DOMSource source = new DOMSource(doc);
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "no");
				// Same folder and file name that loadXmlSettings reads, so the next load sees what
				// is written here.
				FileCache mFileCache = new FileCache(con, "punchbox/data/");
				File uidFile = mFileCache.getFile("uid_info.xml");
				FileOutputStream fos = null;
				
				try {
					fos = new FileOutputStream(uidFile);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					return;
				}
				// write data
				PrintWriter pw = new PrintWriter(fos);
				StreamResult result = new StreamResult(pw);
				try {
					transformer.transform(source, result);
				} finally {
					// Flushes the writer and closes it with the file.
					pw.close();
				}
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			} 
		
	}
	/**
	 * Both lookups take the first uid_info element and read its uid and uid_time children with
	 * parser.getValue. With no uid_info element, item(0) returns null and that null is handed to
	 * getValue.
	 */
	public void loadXmlSettings(Context con) {
		xml = parser.readXMLFromFile(con, "punchbox/data/", "uid_info.xml", true);
		doc = parser.getDomElement(xml); // getting DOM element
		if (doc == null) {
			return;
		}

		//建置設定 
		nl = doc.getElementsByTagName(TAG_UID_INFO);
		// This local e shadows the field e, so the field keeps whatever setUid or setUidTime last
		// stored.
		Element e = (Element) nl.item(0);
		uid = parser.getValue(e, TAG_UID);
		
		nl = doc.getElementsByTagName(TAG_UID_INFO);
		e = (Element) nl.item(0);
		uid_time = parser.getValue(e, TAG_UID_TIME);
	}

	/**
	 * Writes back the document from loadXmlSettings, including edits made by setUid and
	 * setUidTime. Those edits reach the file only through this call. Without a loaded document the
	 * file is left as it is.
	 */
	public void saveXmlSettings(Context con) {
		if (doc == null) {
			return;
		}
		String serializedXML = serializeXml(doc);
		parser.writeXMLToFile(con, "punchbox/data/", "uid_info.xml", serializedXML);
	}

	/**
	 * Uses the transformer's default output settings, not the utf-8 and no-indent settings of
	 * buildXml. A failed transform is printed, and whatever reached the writer is returned,
	 * possibly an empty string.
	 */
	private String serializeXml(Document doc) {

		Transformer transformer = null;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);

		try {
			transformer.transform(new DOMSource(doc), result);
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	
	/**
	 * Returns the value cached at load time or by the last setUid, not the file's current content.
	 */
	public String getUid() {
		return uid;
	}
	
	
	public String getUidTime() {
		return uid_time;
	}
	
	/**
	 * Edits the text of the first uid element in the loaded document and refreshes the cached uid
	 * from it. The file is unchanged until saveXmlSettings. Without a loaded document it does
	 * nothing.
	 */
	public void setUid(String uid_tmp) {
		if (doc == null) {
			return;
		}
		// Searches the whole document for uid, not only under uid_info, so the first uid element
		// anywhere is the one edited.
		nl = doc.getElementsByTagName(TAG_UID);
		e = (Element) nl.item(0);
		parser.setValue(e, uid_tmp);
		uid = parser.getValue(e, TAG_UID);
	}
	
	/**
	 * Mirrors setUid for the first uid_time element. It edits doc, refreshes uid_time and leaves
	 * the file to saveXmlSettings. Without a loaded document it does nothing.
	 */
	public void setUidTime(String time){
		if (doc == null) {
			return;
		}
		nl = doc.getElementsByTagName(TAG_UID_TIME);
		e = (Element) nl.item(0);
		parser.setValue(e, time);
		uid_time = parser.getValue(e, TAG_UID_TIME);
	}
	
}
