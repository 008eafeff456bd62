/*
 * Builds an XmlNode tree from SAX parse events. startElement creates a node, appends it to the
 * current node and makes it current. characters attaches trimmed, non-blank text to the current
 * node, and endElement moves back to the parent. The first element becomes root. Prefix
 * declarations go into one map shared across the whole parse instead of into attributes.
 */
package org.egret.android.util;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class XmlTreeHandler extends DefaultHandler
{
	public XmlNode root;	
	private XmlNode current;
	private HashMap namespaces = new HashMap();

	public void characters(char[] ch, int start, int length)
	{
		// Trimming drops whitespace between tags. Text delivered across several callbacks becomes
		// several text nodes.
		String str = new String(ch, start, length).trim();
		if(!str.isEmpty())
		{
			XmlNode node = new XmlNode();
			node.nodeType = Node.TEXT_NODE;
			node.text = str;
			
			current.children.add(node);
		}
	}
	
	public void endElement(String namespaceURI, String localName, String qName)
	{		
		// The root has no parent, so current stays on root after it closes.
		if(current.parent != null)
		{
			current = current.parent;
		}

	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
	{		

		XmlNode node = new XmlNode();
		
		int iCount = atts.getLength();
		for(int i = 0; i < iCount ; ++i)
		{
			String attrName = atts.getQName(i);
			String attrValue = atts.getValue(i);
			
			// For example, xmlns:a="urn:x" maps a to urn:x, and a later a:item given no URI by the
			// parser takes urn:x as its namespace. A plain xmlns is kept as an ordinary attribute.
			if(attrName.indexOf("xmlns:") == 0)
			{
				String prefixName = attrName.substring(6);
				namespaces.put(prefixName, attrValue);
			}
			else
			{
				node.attributes.put(attrName, attrValue);				
			}
		}
		
		int npos = qName.indexOf(":");
		
		node.name = qName;
		
		if(npos == -1)
		{
			node.namespace = "";
			node.prefix = "";
			node.localName = qName;
		}
		else
		{
			String prefixName = qName.substring(0, npos);
			
			if(namespaceURI != null && ! namespaceURI.isEmpty())
			{
				node.namespace = namespaceURI;
			}
			else
			{
				node.namespace = (String) namespaces.get(prefixName);
			}
			
			node.prefix = prefixName;	
			node.localName = qName.substring(npos + 1);
			
		}
		
		
		if(current == null)
		{
			root = node;
			current = root;
		}
		else
		{
			current.children.add(node);
			node.parent = current;
			current = node;
		}


	}	
}
