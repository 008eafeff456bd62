/*
 * Holds one node of a tree built from parsed XML and serializes itself and its subtree into JSON
 * text. A node is either an element, with its name parts, attributes and ordered children, or a
 * text node. The SAX handler fills the fields and links parents, and toString recurses depth first
 * through children.
 */
package org.egret.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.w3c.dom.Node;

class XmlNode
{
	/**
	 * Null for the root; the handler climbs back through it when an element closes.
	 */
	public XmlNode parent;
	
	/**
	 * The DOM node types: an element (1) or a text node (3).
	 */
	public int nodeType = Node.ELEMENT_NODE;
	
	//1 as nodetype
	public String name;
	public String namespace;
	public String prefix;
	public String localName;	
	
	public Map attributes = new HashMap();
	public ArrayList children = new ArrayList();
	
	//3 as nodetype
	public String text;

	/**
	 * Builds a JSON string recursively over children; attribute values and text are quoted and
	 * escaped as JSON strings.
	 */
	public String toString()
	{
		String ret = "";
		
		if(nodeType == Node.ELEMENT_NODE)
		{
			boolean firstAttribute = true;
			String strAttr = "{";
			// Attribute names are written unescaped while values go through JSONObject.quote. The
			// order follows HashMap iteration, not document order.
			for(Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>)attributes.entrySet()) )
			{	
				if(firstAttribute)
				{
					firstAttribute = false;
					strAttr += "\"" + entry.getKey() + "\":" + JSONObject.quote(entry.getValue());
				}
				else
				{
					strAttr += ",\"" + entry.getKey() + "\":" + JSONObject.quote(entry.getValue());
				}
			}
			strAttr += "}";
			
			boolean firstChild = true;
			String strChildren = "[";
			for(XmlNode node : (ArrayList<XmlNode>)children)
			{			
				
				if(firstChild)
				{
					firstChild = false;
					strChildren += node.toString();
				}
				else
				{
					strChildren += "," + node.toString();
				}
			}
			strChildren += "]";
			
			// nodeType is emitted as a quoted string, as "1", and any null name part prints as the
			// text null inside quotes.
			ret = "{\"nodeType\":\"" + nodeType + "\",\"attributes\":" + strAttr + ",\"children\":" + strChildren 
					+ ",\"name\":\"" + name + "\",\"prefix\":\"" + prefix	+ "\",\"localName\":\"" + localName 
					+ "\",\"namespace\":\"" + namespace	+ "\"}";
		}
		else
		{
			// For a text node holding hi this yields {"nodeType":"3","text":"hi"}.
			ret = "{\"nodeType\":\"" + nodeType + "\",\"text\":" + JSONObject.quote(text) + "}";
		}

		return ret;
	}

	
}
